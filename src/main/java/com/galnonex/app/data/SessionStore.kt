/*
 * Holds the signed-in session, a persistent guest ID, usage credits, a VIP value, paywall flags
 * and the accepted agreement version, all in one private preferences file. saveSession and
 * updateEntitlement store what the caller supplies. The local check and consume methods then work
 * only from these stored values, with no other source. Session and entitlement writes use commit,
 * which blocks until written, while the other writes use apply. clearSession drops login data but
 * keeps the guest ID, so a device keeps the same guest identity across logout.
 */
package com.galnonex.app.data

import android.content.Context
import java.util.UUID

/**
 * 登录态本地持久化。
 *
 * 说明：bearer token 存于 SharedPreferences。
 */
object SessionStore {
    /** 当前协议版本 */
    const val CURRENT_LEGAL_BUNDLE = "2026.07.26"
    private const val PREF = "khq_session"
    private const val KEY_AGREE_VER = "agree_legal_version"

    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_PHONE = "phone"
    private const val KEY_GUEST = "guest_id"
    private const val KEY_KIND = "kind"
    private const val KEY_DOCS = "docs_credits"
    private const val KEY_AI = "ai_credits"
    private const val KEY_VIP = "vip_until"
    private const val KEY_PAYWALL_DOCS = "flag_paywall_docs"
    private const val KEY_PAYWALL_AI = "flag_paywall_ai"

    /**
     * Going through applicationContext lets any Context be passed in, while every method still
     * reaches the same preferences file.
     */
    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /** 是否已同意当前版协议 */
    fun hasAgreed(ctx: Context): Boolean =
        (prefs(ctx).getString(KEY_AGREE_VER, "") ?: "") == CURRENT_LEGAL_BUNDLE

    /**
     * hasAgreed compares the stored value with this constant for exact equality. Changing the
     * constant therefore makes every earlier acceptance count as not agreed.
     */
    fun markAgreed(ctx: Context) {
        prefs(ctx).edit().putString(KEY_AGREE_VER, CURRENT_LEGAL_BUNDLE).apply()
    }

    fun token(ctx: Context): String = prefs(ctx).getString(KEY_TOKEN, "") ?: ""

    /**
     * clearSession removes the token, so this returns false after logout.
     */
    fun isLoggedIn(ctx: Context): Boolean = token(ctx).isNotBlank()

    fun phone(ctx: Context): String = prefs(ctx).getString(KEY_PHONE, "") ?: ""

    /**
     * Creates a random UUID on the first call and stores it. Every later call, and saveSession and
     * clearSession, reuse that value.
     */
    fun guestId(ctx: Context): String {
        val p = prefs(ctx)
        var g = p.getString(KEY_GUEST, "") ?: ""
        if (g.isBlank()) {
            g = UUID.randomUUID().toString()
            p.edit().putString(KEY_GUEST, g).apply()
        }
        return g
    }

    fun kind(ctx: Context): String = prefs(ctx).getString(KEY_KIND, "") ?: ""

    fun docsCredits(ctx: Context): Int = prefs(ctx).getInt(KEY_DOCS, 0)

    fun aiCredits(ctx: Context): Int = prefs(ctx).getInt(KEY_AI, 0)

    /**
     * A stored literal "null" is treated the same as no value, so callers only ever see an empty
     * string for "no VIP".
     */
    fun vipUntil(ctx: Context): String {
        val p = prefs(ctx)
        val v = p.getString(KEY_VIP, "") ?: ""
        return if (v == "null") "" else v
    }

    fun paywallDocs(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_PAYWALL_DOCS, false)

    fun paywallAi(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_PAYWALL_AI, false)

    fun saveFlags(ctx: Context, paywallDocs: Boolean, paywallAi: Boolean) {
        prefs(ctx).edit()
            .putBoolean(KEY_PAYWALL_DOCS, paywallDocs)
            .putBoolean(KEY_PAYWALL_AI, paywallAi)
            .apply()
    }

    /**
     * A blank guestId keeps or creates the local one, so the stored guest ID never becomes blank.
     */
    fun saveSession(
        ctx: Context,
        token: String,
        userId: Int,
        phone: String,
        guestId: String,
        kind: String,
        docsCredits: Int,
        aiCredits: Int,
        vipUntil: String,
    ) {
        prefs(ctx).edit()
            .putString(KEY_TOKEN, token)
            .putInt(KEY_USER_ID, userId)
            .putString(KEY_PHONE, phone)
            .putString(KEY_GUEST, if (guestId.isBlank()) this.guestId(ctx) else guestId)
            .putString(KEY_KIND, kind)
            .putInt(KEY_DOCS, docsCredits)
            .putInt(KEY_AI, aiCredits)
            .putString(KEY_VIP, (if (vipUntil == "null") null else vipUntil) ?: "")
            .commit()
    }

    /**
     * Rewrites only the credits and the VIP value. The token, phone, kind and guest ID are left as
     * they were.
     */
    fun updateEntitlement(ctx: Context, docsCredits: Int, aiCredits: Int, vipUntil: String) {
        prefs(ctx).edit()
            .putInt(KEY_DOCS, docsCredits)
            .putInt(KEY_AI, aiCredits)
            .putString(KEY_VIP, (if (vipUntil == "null") null else vipUntil) ?: "")
            .commit()
    }

    fun clearSession(ctx: Context) {
        // Reading the guest ID first creates it if it is missing and then writes it back in the
        // same commit, so logout never loses it. The paywall flags and the agreement version
        // survive as well.
        val g = guestId(ctx)
        prefs(ctx).edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_PHONE)
            .remove(KEY_KIND)
            .putInt(KEY_DOCS, 0)
            .putInt(KEY_AI, 0)
            .remove(KEY_VIP)
            .putString(KEY_GUEST, g)
            .commit()
    }

    // 本地离线权益判断
    fun canExportDocsLocal(ctx: Context): Boolean {
        // Any non-blank VIP value grants export; its content is not parsed or compared with a
        // date. Only when the VIP value is empty do the docs credits decide.
        if (vipUntil(ctx).isNotBlank()) return true
        return docsCredits(ctx) > 0
    }

    fun canUseAiLocal(ctx: Context): Boolean {
        if (vipUntil(ctx).isNotBlank()) return true
        return aiCredits(ctx) > 0
    }

    /**
     * Decrements by one but never goes below zero: 1 becomes 0, and 0 stays 0. It also spends a
     * credit while VIP is active, as long as credits remain.
     */
    fun consumeDocsLocal(ctx: Context) {
        val n = docsCredits(ctx)
        if (n > 0) prefs(ctx).edit().putInt(KEY_DOCS, n - 1).apply()
    }

    /**
     * Same rule as consumeDocsLocal, applied to the AI credit count.
     */
    fun consumeAiLocal(ctx: Context) {
        val n = aiCredits(ctx)
        if (n > 0) prefs(ctx).edit().putInt(KEY_AI, n - 1).apply()
    }
}
