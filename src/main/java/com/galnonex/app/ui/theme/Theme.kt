/*
 * KhqTheme uses one darkTheme flag to pick both a custom palette and a Material color scheme. It
 * publishes the palette through LocalKhqPalette and wraps the content in MaterialTheme with
 * KhqTypography. Composables then read the palette through khqColors and the scheme through
 * MaterialTheme. Palettes and schemes are separate objects, so a color changed in one does not
 * reach the other.
 */
package com.galnonex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

private val LightPalette = KhqPalette(
    background = Mist,
    surface = Paper,
    ink = Ink,
    muted = Muted,
    line = MistLine,
    brand = BrandOrange,
    onBrand = Paper,
    heroTop = Ink,
    heroBottom = InkSoft,
    alert = Alert,
    danger = Danger
)

/**
 * onBrand equals DarkScheme's onPrimary, and danger equals its error color. They are written as
 * separate literals, so changing one leaves the other as it was.
 */
private val DarkPalette = KhqPalette(
    background = MistDark,
    surface = PaperDark,
    ink = InkDark,
    muted = MutedDark,
    line = MistLineDark,
    brand = BrandOrange,
    onBrand = Color(0xFF1A1208),
    heroTop = Color(0xFF0A0E12),
    heroBottom = Color(0xFF15202A),
    alert = Color(0xFFE0A04A),
    danger = Color(0xFFFF6B5E)
)

/**
 * Because this is a static local, a newly provided value recomposes the whole provided subtree
 * instead of tracking each reader. Reads outside KhqTheme fall back to LightPalette.
 */
val LocalKhqPalette = staticCompositionLocalOf { LightPalette }

// 主色容器的浅 / 深底色
private val SoftOrange = Color(0xFFFFF1DE)
private val SoftOrangeDark = Color(0xFF3A2A14)

@Composable
fun KhqTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val palette = if (darkTheme) DarkPalette else LightPalette
    CompositionLocalProvider(LocalKhqPalette provides palette) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkScheme else LightScheme,
            typography = KhqTypography,
            content = content
        )
    }
}

val khqColors: KhqPalette
    /**
     * This is a Composable getter, so it can be read only during composition. It returns the
     * palette of the nearest enclosing KhqTheme.
     */
    @Composable get() = LocalKhqPalette.current

private val LightScheme = lightColorScheme(
    primary = BrandOrange,
    onPrimary = Paper,
    primaryContainer = SoftOrange,
    onPrimaryContainer = Ink,
    secondary = InkSoft,
    onSecondary = Paper,
    background = Mist,
    onBackground = Ink,
    surface = Paper,
    onSurface = Ink,
    surfaceVariant = Mist,
    onSurfaceVariant = Muted,
    error = Danger,
    outline = MistLine
)

private val DarkScheme = darkColorScheme(
    primary = BrandOrange,
    onPrimary = Color(0xFF1A1208),
    primaryContainer = SoftOrangeDark,
    onPrimaryContainer = SoftOrange,
    secondary = Color(0xFFB7C4CF),
    onSecondary = MistDark,
    background = MistDark,
    onBackground = InkDark,
    surface = PaperDark,
    onSurface = InkDark,
    surfaceVariant = Color(0xFF24303A),
    onSurfaceVariant = MutedDark,
    error = Color(0xFFFF6B5E),
    outline = MistLineDark
)
