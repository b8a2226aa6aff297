/*
 * A prompt with a coaching hint and its list of choices.
 */
package com.galnonex.app.domain

data class HearingQuestion(
    val id: String,
    val prompt: String,
    val coachHint: String,
    val choices: List<HearingChoice>,
)
