/*
 * A labelled, described scenario that groups an ordered list of questions.
 */
package com.galnonex.app.domain

data class HearingScenario(
    val id: String,
    val label: String,
    val description: String,
    val questions: List<HearingQuestion>,
)
