/*
 * Holds two ready-made composable slot lambdas: a back-arrow icon tinted with the theme's ink
 * colour, and a brand-coloured 16sp share label.
 */
package com.galnonex.app.ui.lawyer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.galnonex.app.ui.theme.khqColors

/**
 * The AutoMirrored icon flips in right-to-left layouts, and the content description gives screen
 * readers a label.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = khqColors.ink,
    )
}

/**
 * The RowScope receiver lets this fill Row-based content slots directly.
 */
internal val shareText: @Composable RowScope.() -> Unit = {
    Text("系统分享", color = khqColors.brand, fontSize = 16.sp)
}
