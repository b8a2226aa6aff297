/*
 * One selectable answer, with its points, tags and feedback text.
 */
package com.galnonex.app.domain

data class HearingChoice(
    val id: String,
    val text: String,
    val score: Int,
    val tags: List<String>,
    val feedback: String,
)
