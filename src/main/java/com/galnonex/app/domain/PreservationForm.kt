package com.galnonex.app.domain

/** 保全填写表单。 */
data class PreservationForm(
    val timing: String = "",
    val targetTypes: Set<String> = emptySet(),
    val knownClue: String = "",
    val canProvideGuarantee: String = "",
    val urgency: String = "",
    val creditorName: String = "",
    val debtorName: String = "",
    val amountYuan: String = "",
)
