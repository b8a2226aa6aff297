/*
 * Holds a titled list of action items with draft text and risk notes.
 */
package com.galnonex.app.domain

data class ActionChecklist(
    val title: String,
    val items: List<String>,
    val draftBody: String,
    val riskNotes: List<String>,
)
