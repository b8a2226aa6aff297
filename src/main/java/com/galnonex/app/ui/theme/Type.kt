/*
 * Defines seven text styles and assigns them to Material 3 Typography slots as KhqTypography,
 * which KhqTheme passes to MaterialTheme. The two largest styles use a bold Serif font and the
 * rest use SansSerif. Slots that are not assigned keep Material's default styles.
 */
package com.galnonex.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// KHQ: 大字号，Serif 标题，Sans 正文
private val Style36 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Bold,
    fontSize = 36.sp,
    lineHeight = 44.sp,
    letterSpacing = (-0.5).sp,
)
private val Style28 = TextStyle(
    fontFamily = FontFamily.Serif,
    fontWeight = FontWeight.Bold,
    fontSize = 28.sp,
    lineHeight = 36.sp,
    letterSpacing = (-0.2).sp,
)
/**
 * From here down, letterSpacing is left unspecified, unlike the negative values on the two Serif
 * styles, so these styles use the default spacing.
 */
private val Style22 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.SemiBold,
    fontSize = 22.sp,
    lineHeight = 30.sp,
)
/**
 * Style18Semi and Style18 share the 18.sp size but differ in weight and line height (26.sp vs
 * 28.sp), which separates titleMedium from bodyLarge.
 */
private val Style18Semi = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.SemiBold,
    fontSize = 18.sp,
    lineHeight = 26.sp,
)
private val Style18 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Normal,
    fontSize = 18.sp,
    lineHeight = 28.sp,
)
private val Style16 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Normal,
    fontSize = 16.sp,
    lineHeight = 24.sp,
)
private val Style17 = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Bold,
    fontSize = 17.sp,
    lineHeight = 24.sp,
)

val KhqTypography = Typography(
    // 大标题
    displayLarge = Style36,
    // 中标题
    headlineMedium = Style28,
    // 次标题
    titleLarge = Style22,
    // 小标题
    titleMedium = Style18Semi,
    // 正文
    bodyLarge = Style18,
    // 辅助正文
    bodyMedium = Style16,
    // 按钮 / 标签
    labelLarge = Style17,
)
