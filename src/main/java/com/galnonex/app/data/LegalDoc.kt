/*
 * Plain value holder for a legal text's type, version, title and body.
 */
package com.galnonex.app.data

data class LegalDoc(
    val type: String,
    val version: String,
    val title: String,
    val body: String
)
