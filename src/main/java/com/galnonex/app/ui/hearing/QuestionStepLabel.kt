/*
 * Shows the quiz advance button's text, which reads as a call to view the score on the last
 * question and as next question otherwise.
 */
package com.galnonex.app.ui.hearing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.QuestionStepLabel(isLast: Boolean) {
    Text(
        text = if (isLast) "查看得分" else "下一题",
        fontWeight = FontWeight.SemiBold,
        fontSize = 18.sp,
    )
}
