/*
 * Holds fixed ARGB color constants, which Theme.kt combines into the light and dark palettes and
 * the Material color schemes.
 */
package com.galnonex.app.ui.theme

import androidx.compose.ui.graphics.Color

// KHQ: 极简配色
// 主色橙 + 深黑白高对比

// ────── 主色 ──────
val BrandOrange = Color(0xFFFE9203)            // 主色
val BrandOrangeDark = Color(0xFFE07E00)        // 深色变体

// 备用紫线
val brandPurpleLine = Color(0xFFAA14B4)

// ────── 中性色（白天） ──────
val Ink       = Color(0xFF0E1A24)   // 主文字
val InkSoft   = Color(0xFF1A2B3A)   // 次级文字
val Mist      = Color(0xFFF4F6F8)   // 页面背景
val MistLine  = Color(0xFFD5DEE6)   // 分隔线
val Paper     = Color(0xFFFFFFFF)   // 卡片
val Alert     = Color(0xFFB45309)
val Danger    = Color(0xFFB42318)
val Muted     = Color(0xFF5B6B7A)

// ────── 中性色（夜间） ──────
val MistDark     = Color(0xFF0F1418)
val PaperDark    = Color(0xFF1A222A)
val InkDark      = Color(0xFFE8EEF2)
val MutedDark    = Color(0xFF9AA8B5)
val MistLineDark = Color(0xFF2C3845)

// ────── 兼容旧代码 ──────
val Jade = BrandOrange
/**
 * Jade and JadeDark take their values from the orange constants, so editing BrandOrange or
 * BrandOrangeDark changes them too.
 */
val JadeDark = BrandOrangeDark
