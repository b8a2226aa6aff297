package com.galnonex.app.domain

/** 调查令/取证填写表单。 */
data class InvestigationForm(
    val debtorName: String = "",
    val amountYuan: String = "",
    val needBankFlow: Boolean = false,
    val needWechatPay: Boolean = false,
    val needHukouAddress: Boolean = false,
    val needEmployer: Boolean = false,
    val selfTried: String = "",
)
