/*
 * Shows a scrollable list of blank document templates taken from WordTemplateExporter.catalog, one
 * card per template with its title, tip and an export button. Pressing a card's button writes that
 * template to a cache file through exportToCache and then passes the returned file to shareDocx. A
 * Toast reports success or the failure message. The only state kept is the list's scroll position,
 * and back navigation always goes to the caller's onBack.
 */
package com.galnonex.app.ui.templates

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.data.WordTemplateExporter
import com.galnonex.app.ui.theme.khqColors

@Composable
fun TemplatesScreen(onBack: () -> Unit) {
    // While this screen is composed, the system back gesture is intercepted, so it and the arrow
    // button below both end in the same onBack callback.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // The catalog's order decides the card order; an empty catalog leaves only the intro and
    // footer text.
    val catalog = WordTemplateExporter.catalog

    // The background comes before the inset padding, so its color also fills behind the status and
    // navigation bars, while the content stays inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(khqColors.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = khqColors.ink,
                )
            }
            Text(
                "空白文书模板",
                color = khqColors.ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Only this inner column scrolls, so the header row above stays fixed; rememberScrollState
        // keeps the offset across recompositions.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "这里是空白模板，需自己填写。若要自动填好，请回首页用「写起诉材料」。导出后用 WPS/Word 打开。",
                color = khqColors.muted,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(12.dp))
            // The 12dp bottom padding is applied before the background and border, so it forms the
            // gap between cards outside the rounded outline; the later 14dp padding insets the
            // card's content.
            catalog.forEach { tpl ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .background(khqColors.surface, RoundedCornerShape(14.dp))
                        .border(1.dp, khqColors.line, RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(tpl.title, color = khqColors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    Text(tpl.tip, color = khqColors.muted, fontSize = 13.sp, lineHeight = 19.sp)
                    Spacer(Modifier.height(12.dp))
                    Button(
                        onClick = {
                            try {
                                val file = WordTemplateExporter.exportToCache(context, tpl)
                                WordTemplateExporter.shareDocx(context, file, tpl.title)
                                Toast.makeText(context, "已导出 Word，请用 WPS/Word 打开填写", Toast.LENGTH_SHORT).show()
                            } catch (e: Throwable) {
                                // Only the first 40 characters of the message are kept; when the
                                // message is null, the safe call skips take and the template
                                // inserts the text "null".
                                Toast.makeText(
                                    context,
                                    "导出失败：${e.message?.take(40)}",
                                    Toast.LENGTH_LONG,
                                ).show()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = khqColors.brand,
                            contentColor = khqColors.onBrand,
                        ),
                    ) {
                        // The description is null because the Text beside it already labels the
                        // button for accessibility.
                        Icon(Icons.Default.Share, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("导出空白 Word")
                    }
                }
            }
            // The disclaimer sits after the last card inside the scrolling column, so it is
            // reached only by scrolling past every template.
            Text(
                "说明：导出的是法院示范空白 Word，非正式代填；填写后请本人核对再提交。",
                color = khqColors.muted,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
            // This trailing space lets the last text scroll clear of the bottom edge.
            Spacer(Modifier.height(24.dp))
        }
    }
}
