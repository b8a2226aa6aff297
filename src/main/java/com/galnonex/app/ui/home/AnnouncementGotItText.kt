/*
 * Renders an acknowledgement label in the palette's brand colour and semi-bold weight, with the
 * palette fixed once at construction.
 */
package com.galnonex.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.galnonex.app.ui.theme.KhqPalette

internal class AnnouncementGotItText(
    private val palette: KhqPalette,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("知道了", color = palette.brand, fontWeight = FontWeight.SemiBold)
    }
}
