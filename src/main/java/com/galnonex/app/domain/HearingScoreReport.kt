/*
 * The result of scoring answers: a total out of a maximum, a label, tips and per-question scores.
 */
package com.galnonex.app.domain

data class HearingScoreReport(
    val totalScore: Int,
    val maxScore: Int,
    val starLabel: String,
    val hitWinPoints: List<String>,
    val missedTips: List<String>,
    val perQuestion: List<Pair<String, Int>>,
)
