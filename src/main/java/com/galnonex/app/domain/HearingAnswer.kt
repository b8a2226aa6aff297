/*
 * Pairs a question id with the HearingChoice chosen for it.
 */
package com.galnonex.app.domain

data class HearingAnswer(
    val questionId: String,
    val choice: HearingChoice,
)
