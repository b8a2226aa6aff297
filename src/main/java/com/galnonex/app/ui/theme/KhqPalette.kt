package com.galnonex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * There is one instance for light mode and one for dark. Composables read the current one through
 * khqColors.
 */
data class KhqPalette(
    val background: Color,
    val surface: Color,
    val ink: Color,
    val muted: Color,
    val line: Color,
    val brand: Color,
    val onBrand: Color,
    val heroTop: Color,
    val heroBottom: Color,
    val alert: Color,
    val danger: Color
)
