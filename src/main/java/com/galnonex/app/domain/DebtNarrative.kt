package com.galnonex.app.domain

/** Intake data for a debt claim: parties, loan facts, evidence and claims. */
data class DebtNarrative(
    val creditorName: String = "",
    val creditorIdOrContact: String = "",
    val debtorName: String = "",
    val debtorContact: String = "",
    val amountYuan: String = "",
    val loanDate: String = "",
    val agreedRepayDate: String = "",
    val hasIou: Boolean = false,
    val hasTransferRecord: Boolean = false,
    val hasChatRecord: Boolean = false,
    val hasWitness: Boolean = false,
    val story: String = "",
    val demandAttempts: String = "",
    val courtHint: String = "",
    val deliveryAddress: String = "",

    val creditorGender: String = "",
    val creditorEthnicity: String = "汉族",
    val creditorIdNumber: String = "",
    val creditorBirthDate: String = "",
    val creditorWorkplace: String = "无",
    val creditorPosition: String = "无",

    val debtorGender: String = "",
    val debtorEthnicity: String = "汉族",
    val debtorIdNumber: String = "",
    val debtorBirthDate: String = "",
    val debtorWorkplace: String = "不详",
    val debtorPosition: String = "不详",
    val debtorAddress: String = "",
    val debtorEmail: String = "无",
    val debtorWechat: String = "无",

    val claimInterest: Boolean = false,
    val interestRateNote: String = "暂不主张利息",
    val repayMethod: String = "到期一次性还本付息",
    val repaidPrincipalYuan: String = "0",
    val repaidInterestYuan: String = "0",
    val hasJurisdictionAgreement: Boolean = false,
    val hasPreservation: Boolean = false,
    val wantMediationFirst: Boolean = true
)
