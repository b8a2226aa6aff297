/*
 * Fills the result page's AI review button, showing a small spinner while a request runs and the
 * label text otherwise.
 */
package com.galnonex.app.ui.hearing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.ui.theme.khqColors

@Composable
private fun RowScope.ResultStepLabel(aiLoading: Boolean) {
    if (aiLoading) {
        // At 22dp the spinner stays close to the height of the 18sp label it replaces, and it is
        // tinted with the theme surface colour.
        CircularProgressIndicator(Modifier.size(22.dp), color = khqColors.surface)
    } else {
        Text(
            text = "AI 白话点评",
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
        )
    }
}
