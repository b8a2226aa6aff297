package com.galnonex.app.domain

/** One generated document of the filing package: its title and full text. */
data class LegalDocument(
    val title: String,
    val body: String,
)
