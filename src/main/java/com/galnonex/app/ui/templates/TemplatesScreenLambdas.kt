/*
 * Defines composable slot lambdas for the templates screen: a back-arrow icon tinted with the
 * theme ink colour, and a semi-bold export label.
 */
package com.galnonex.app.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.galnonex.app.ui.theme.khqColors

/**
 * Being internal to its own package, this does not clash with the same-named backIcon in the
 * lawyer package.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = khqColors.ink,
    )
}

/**
 * With no color argument, the Text takes the surrounding content colour, such as a button's.
 */
internal val exportWordText: @Composable RowScope.() -> Unit = {
    Text("导出 Word（可填写）", fontWeight = FontWeight.SemiBold)
}
