/*
 * Keeps reusable Compose UI pieces as lambda properties on a singleton, so a screen draws each
 * piece by calling the lambda it reads. The lending-materials lambda builds a scrolling column
 * with a title, a subtitle, one line per entry in CourtOnlineAssist.lendingMaterials, and a muted
 * closing note, all colored from khqColors.
 */
package com.galnonex.app.ui.assist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnonex.app.domain.CourtOnlineAssist
import com.galnonex.app.ui.theme.khqColors

/**
 * Every property is an internal var, so code in the same module can reassign it, and a caller
 * draws whichever lambda is assigned when it reads the property.
 */
object CreditorAssistSingletons {

    /**
     * [CreditorAssistScreen] 中的返回图标。
     */
    internal var backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "\u8fd4\u56de",
            tint = khqColors.ink
        )
    }

    /**
     * The lambda has a RowScope receiver, so it can only be invoked from inside a Row scope.
     */
    internal var shareText: @Composable RowScope.() -> Unit = {
        Text("\u5206\u4eab", color = khqColors.brand, fontSize = 16.sp)
    }

    /**
     * The inner padding is applied before verticalScroll so the scroll area sits inside it, while
     * the 20dp horizontal padding comes after and pads the scrolled content itself.
     */
    internal var lendingMaterialsContent: @Composable (PaddingValues) -> Unit = { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Text(
                "\u6c11\u95f4\u501f\u8d37\u8981\u51c6\u5907\u5565",
                color = khqColors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "\u6848\u7531\u5efa\u8bae\uff1a\u6c11\u95f4\u501f\u8d37\u7ea0\u7eb7",
                color = khqColors.brand,
                fontSize = 15.sp
            )
            Spacer(Modifier.height(12.dp))
            // Each entry gets its own Text with 8dp bottom padding. An empty list leaves 12 + 8 =
            // 20dp between subtitle and note.
            for (item in CourtOnlineAssist.lendingMaterials) {
                Text(
                    "\u00b7 $item",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = khqColors.ink,
                    fontSize = 16.sp,
                    lineHeight = 24.sp
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "\u53ef\u5148\u5728\u672c App \u751f\u6210\u8d77\u8bc9\u72b6\u8349\u7a3f\uff0c\u518d\u53bb\u5c0f\u7a0b\u5e8f\u4e0a\u4f20\uff1b\u4e5f\u53ef\u76f4\u63a5\u7528\u5c0f\u7a0b\u5e8f\u300c\u8981\u7d20\u5f0f\u300d\u8d77\u8bc9\u72b6\u3002",
                color = khqColors.muted,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
            // This trailing space keeps the note clear of the bottom edge once scrolled to the
            // end.
            Spacer(Modifier.height(20.dp))
        }
    }
}
