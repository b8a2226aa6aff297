/*
 * Keeps a single DebtNarrative draft in a private SharedPreferences file so that a partly filled
 * claim form survives between sessions. load rebuilds the narrative field by field, save writes
 * every field back in one edit batch, and clear empties the file. The companion constants tie the
 * two methods together: each field is read and written under the same key, so a narrative passed
 * to save comes back equal from load. If a field is read under one key and written under another,
 * its value is lost.
 */
package com.galnonex.app.data

import android.content.Context
import androidx.core.content.edit
import com.galnonex.app.domain.DebtNarrative

/**
 * 债权叙述草稿本地持久化。
 */
class NarrativeDraftStore(context: Context) {
    /**
     * load, save and clear all use this one file name. Renaming it leaves drafts saved under the
     * old name unread, and load would return only defaults.
     */
    private val prefs = context.getSharedPreferences("khq_narrative_draft", Context.MODE_PRIVATE)

    /**
     * Each getString default appears twice, once for a missing key and once after the elvis,
     * because getString is declared nullable. Most text fields fall back to an empty string. A few
     * have fixed non-empty defaults: the repaid amounts become "0" and wantMediationFirst becomes
     * true. A first launch therefore yields a draft with those values already set. Amounts and
     * dates stay raw strings, so this store parses nothing, and malformed input round-trips
     * unchanged.
     */
    fun load(): DebtNarrative = DebtNarrative(
        creditorName = prefs.getString(KEY_CREDITOR, "") ?: "",
        creditorIdOrContact = prefs.getString(KEY_CREDITOR_CONTACT, "") ?: "",
        debtorName = prefs.getString(KEY_DEBTOR, "") ?: "",
        debtorContact = prefs.getString(KEY_DEBTOR_CONTACT, "") ?: "",
        amountYuan = prefs.getString(KEY_AMOUNT, "") ?: "",
        loanDate = prefs.getString(KEY_LOAN_DATE, "") ?: "",
        agreedRepayDate = prefs.getString(KEY_REPAY_DATE, "") ?: "",
        hasIou = prefs.getBoolean(KEY_IOU, false),
        hasTransferRecord = prefs.getBoolean(KEY_TRANSFER, false),
        hasChatRecord = prefs.getBoolean(KEY_CHAT, false),
        hasWitness = prefs.getBoolean(KEY_WITNESS, false),
        story = prefs.getString(KEY_STORY, "") ?: "",
        demandAttempts = prefs.getString(KEY_DEMAND, "") ?: "",
        courtHint = prefs.getString(KEY_COURT, "") ?: "",
        deliveryAddress = prefs.getString(KEY_DELIVERY, "") ?: "",
        creditorGender = prefs.getString(KEY_C_GENDER, "") ?: "",
        creditorEthnicity = prefs.getString(KEY_C_ETH, "汉族") ?: "汉族",
        creditorIdNumber = prefs.getString(KEY_C_ID, "") ?: "",
        creditorBirthDate = prefs.getString(KEY_C_BIRTH, "") ?: "",
        creditorWorkplace = prefs.getString(KEY_C_JOB, "无") ?: "无",
        creditorPosition = prefs.getString(KEY_C_POS, "无") ?: "无",
        debtorGender = prefs.getString(KEY_D_GENDER, "") ?: "",
        debtorEthnicity = prefs.getString(KEY_D_ETH, "汉族") ?: "汉族",
        debtorIdNumber = prefs.getString(KEY_D_ID, "") ?: "",
        debtorBirthDate = prefs.getString(KEY_D_BIRTH, "") ?: "",
        debtorWorkplace = prefs.getString(KEY_D_JOB, "不详") ?: "不详",
        debtorPosition = prefs.getString(KEY_D_POS, "不详") ?: "不详",
        debtorAddress = prefs.getString(KEY_D_ADDR, "") ?: "",
        debtorEmail = prefs.getString(KEY_D_EMAIL, "无") ?: "无",
        debtorWechat = prefs.getString(KEY_D_WX, "无") ?: "无",
        claimInterest = prefs.getBoolean(KEY_CLAIM_INT, false),
        interestRateNote = prefs.getString(KEY_INT_NOTE, "暂不主张利息") ?: "暂不主张利息",
        repayMethod = prefs.getString(KEY_REPAY_METHOD, "到期一次性还本付息") ?: "到期一次性还本付息",
        repaidPrincipalYuan = prefs.getString(KEY_REPAID_P, "0") ?: "0",
        repaidInterestYuan = prefs.getString(KEY_REPAID_I, "0") ?: "0",
        hasJurisdictionAgreement = prefs.getBoolean(KEY_JURIS, false),
        hasPreservation = prefs.getBoolean(KEY_PRESERVE, false),
        wantMediationFirst = prefs.getBoolean(KEY_MEDIATE, true),
    )

    /**
     * Every field is written, including empty ones. Once saved, a key exists, so a field the user
     * blanked reloads as an empty string and not as its load default. For example, debtorWorkplace
     * saved as "" reloads as "", not as its fallback text. The androidx edit block applies by
     * default, so the in-memory values are visible to the next load at once while the disk write
     * finishes in the background.
     */
    fun save(n: DebtNarrative) {
        prefs.edit {
            putString(KEY_CREDITOR, n.creditorName)
            putString(KEY_CREDITOR_CONTACT, n.creditorIdOrContact)
            putString(KEY_DEBTOR, n.debtorName)
            putString(KEY_DEBTOR_CONTACT, n.debtorContact)
            putString(KEY_AMOUNT, n.amountYuan)
            putString(KEY_LOAN_DATE, n.loanDate)
            putString(KEY_REPAY_DATE, n.agreedRepayDate)
            // These four evidence flags go through putBoolean and are read back with getBoolean. A
            // key must keep one type, because SharedPreferences throws ClassCastException when a
            // stored value is read as another type.
            putBoolean(KEY_IOU, n.hasIou)
            putBoolean(KEY_TRANSFER, n.hasTransferRecord)
            putBoolean(KEY_CHAT, n.hasChatRecord)
            putBoolean(KEY_WITNESS, n.hasWitness)
            putString(KEY_STORY, n.story)
            putString(KEY_DEMAND, n.demandAttempts)
            putString(KEY_COURT, n.courtHint)
            putString(KEY_DELIVERY, n.deliveryAddress)
            putString(KEY_C_GENDER, n.creditorGender)
            putString(KEY_C_ETH, n.creditorEthnicity)
            putString(KEY_C_ID, n.creditorIdNumber)
            putString(KEY_C_BIRTH, n.creditorBirthDate)
            putString(KEY_C_JOB, n.creditorWorkplace)
            putString(KEY_C_POS, n.creditorPosition)
            putString(KEY_D_GENDER, n.debtorGender)
            putString(KEY_D_ETH, n.debtorEthnicity)
            putString(KEY_D_ID, n.debtorIdNumber)
            putString(KEY_D_BIRTH, n.debtorBirthDate)
            putString(KEY_D_JOB, n.debtorWorkplace)
            putString(KEY_D_POS, n.debtorPosition)
            putString(KEY_D_ADDR, n.debtorAddress)
            putString(KEY_D_EMAIL, n.debtorEmail)
            putString(KEY_D_WX, n.debtorWechat)
            putBoolean(KEY_CLAIM_INT, n.claimInterest)
            putString(KEY_INT_NOTE, n.interestRateNote)
            putString(KEY_REPAY_METHOD, n.repayMethod)
            putString(KEY_REPAID_P, n.repaidPrincipalYuan)
            putString(KEY_REPAID_I, n.repaidInterestYuan)
            putBoolean(KEY_JURIS, n.hasJurisdictionAgreement)
            putBoolean(KEY_PRESERVE, n.hasPreservation)
            putBoolean(KEY_MEDIATE, n.wantMediationFirst)
        }
    }

    /**
     * Removes every key in this preferences file, not only the ones listed below. The next load
     * then returns all defaults, including wantMediationFirst set to true.
     */
    fun clear() {
        prefs.edit { clear() }
    }

    /**
     * These strings are the stored format of the draft. Changing any value orphans data saved
     * under the old key, and that field silently reverts to its default on the next load.
     */
    companion object {
        private const val KEY_CREDITOR = "creditor"
        private const val KEY_CREDITOR_CONTACT = "creditor_contact"
        private const val KEY_DEBTOR = "debtor"
        private const val KEY_DEBTOR_CONTACT = "debtor_contact"
        private const val KEY_AMOUNT = "amount"
        private const val KEY_LOAN_DATE = "loan_date"
        private const val KEY_REPAY_DATE = "repay_date"
        private const val KEY_IOU = "iou"
        private const val KEY_TRANSFER = "transfer"
        private const val KEY_CHAT = "chat"
        private const val KEY_WITNESS = "witness"
        private const val KEY_STORY = "story"
        private const val KEY_DEMAND = "demand"
        private const val KEY_COURT = "court"
        private const val KEY_DELIVERY = "delivery"
        private const val KEY_C_GENDER = "c_gender"
        private const val KEY_C_ETH = "c_eth"
        private const val KEY_C_ID = "c_id"
        private const val KEY_C_BIRTH = "c_birth"
        private const val KEY_C_JOB = "c_job"
        private const val KEY_C_POS = "c_pos"
        private const val KEY_D_GENDER = "d_gender"
        private const val KEY_D_ETH = "d_eth"
        private const val KEY_D_ID = "d_id"
        private const val KEY_D_BIRTH = "d_birth"
        private const val KEY_D_JOB = "d_job"
        private const val KEY_D_POS = "d_pos"
        private const val KEY_D_ADDR = "d_addr"
        private const val KEY_D_EMAIL = "d_email"
        private const val KEY_D_WX = "d_wx"
        private const val KEY_CLAIM_INT = "claim_int"
        private const val KEY_INT_NOTE = "int_note"
        private const val KEY_REPAY_METHOD = "repay_method"
        private const val KEY_REPAID_P = "repaid_p"
        private const val KEY_REPAID_I = "repaid_i"
        private const val KEY_JURIS = "juris"
        private const val KEY_PRESERVE = "preserve"
        private const val KEY_MEDIATE = "mediate"
    }
}
