/*
 * Averages the chosen scores into a 0–100 total, labels it by threshold, and gathers tags and
 * low-score feedback into a report.
 */
package com.galnonex.app.domain

object HearingScorer {

    fun score(answers: List<HearingAnswer>): HearingScoreReport {
        // Empty input gets a fixed zero report with a prompt to finish.
        if (answers.isEmpty()) {
            return HearingScoreReport(
                totalScore = 0,
                maxScore = 100,
                starLabel = "未作答",
                hitWinPoints = emptyList(),
                missedTips = listOf("请完成全部题目"),
                perQuestion = emptyList(),
            )
        }
        // The average is truncated toward zero, so scores 90 and 75 give 82.5 and a total of 82.
        val avg = answers.map { it.choice.score }.average().toInt().coerceIn(0, 100)
        val hits = answers.flatMap { it.choice.tags }.distinct()
        // Only choices scoring under 60 contribute; their feedback is deduplicated and capped at
        // four tips.
        val misses = answers.filter { it.choice.score < 60 }.map { it.choice.feedback }.distinct().take(4)
        val star = when {
            avg >= 85 -> "庭审表达扎实"
            avg >= 70 -> "基本能过关"
            avg >= 50 -> "还需补强"
            else -> "建议先补证据再开庭"
        }
        return HearingScoreReport(
            totalScore = avg,
            maxScore = 100,
            starLabel = star,
            hitWinPoints = hits,
            missedTips = misses,
            perQuestion = answers.map { it.questionId to it.choice.score },
        )
    }
}
