package com.galnonex.app.domain

/**
 * Only answers are scored, so unanswered questions do not lower the total.
 */
data class HearingScenario(
    val id: String,
    val title: String,
    val subtitle: String,
    val questions: List<HearingQuestion>,
)
