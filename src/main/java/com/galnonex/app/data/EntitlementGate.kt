/*
 * Gates paid features by keeping a backend session current, deciding from locally stored credits
 * whether an action may start, and deducting credits afterwards. The check, redeem and purchase
 * methods call ensureSession first; it logs in as a guest or refreshes the profile, then pulls
 * pricing flags. Paywall flags and credit counts live in SessionStore, and every method reads or
 * writes them there. Deductions go to the server, whose returned counts overwrite the local ones.
 * They fall back to a local decrement when the backend is unconfigured, the token is blank or the
 * call fails.
 */
package com.galnonex.app.data

import android.content.Context

/**
 * 商业化闸门：
 * - 保证 session：未登录时静默拿 guest 用户，之后拉取价格开关。
 * - 入口判定 `checkDocsExport` / `checkAi`：先确保 session，再按本地卡数判定是否放行。
 * - 扣卡由 `consumeDocs` / `consumeAi` 完成；扣卡失败或后端不可用时回退到本地 optimistic 扣卡。
 */
object EntitlementGate {
    /** 保证 session 已建立：若未登录则匿名登录；若已登录则刷新 me()；最后拉取价格开关。 */
    suspend fun ensureSession(ctx: Context) {
        // With no backend configured, even pricing flags are not refreshed, so the gates use
        // whatever flags are already stored.
        if (!OpsClient.isConfigured()) return
        if (!SessionStore.isLoggedIn(ctx)) {
            val r = OpsClient.loginGuest(SessionStore.guestId(ctx))
            // A failed guest login is ignored and leaves the token blank, so later consumes deduct
            // locally and redeem or purchase fail.
            r.onSuccess { (token, user) -> applyUser(ctx, token, user) }
        } else {
            // 已登录：刷新一次；失败就留本地
            OpsClient.me(SessionStore.token(ctx)).onSuccess { u -> applyUser(ctx, SessionStore.token(ctx), u) }
        }
        // Flags are pulled whether or not the login or refresh above succeeded.
        OpsClient.refreshPricingFlags(ctx)
    }

    fun applyUser(ctx: Context, token: String, user: UserProfile) {
        SessionStore.saveSession(
            ctx,
            token = token,
            userId = user.userId,
            phone = user.phone,
            guestId = user.guestId.ifBlank { SessionStore.guestId(ctx) },
            kind = user.kind,
            docsCredits = user.docsCredits,
            aiCredits = user.aiCredits,
            vipUntil = user.vipUntil
        )
    }

    /**
     * In this file, reason is one of "paywall_off", "credit" or "need_pay".
     */
    data class Check(val allowed: Boolean, val reason: String)

    /** 文档导出闸门：先确保 session，再按本地卡数判定；真扣卡由 consumeDocs 完成。 */
    suspend fun checkDocsExport(ctx: Context): Check {
        ensureSession(ctx)
        /**
         * With the docs paywall off, the action is allowed without looking at credits.
         */
        if (!SessionStore.paywallDocs(ctx)) return Check(true, "paywall_off")
        val ok = SessionStore.canExportDocsLocal(ctx)
        return if (ok) Check(true, "credit") else Check(false, "need_pay")
    }

    /** AI 闸门：先确保 session，再按本地卡数判定；真扣卡由 consumeAi 完成。 */
    suspend fun checkAi(ctx: Context): Check {
        ensureSession(ctx)
        if (!SessionStore.paywallAi(ctx)) return Check(true, "paywall_off")
        val ok = SessionStore.canUseAiLocal(ctx)
        return if (ok) Check(true, "credit") else Check(false, "need_pay")
    }

    /** 消耗一次文档额度：走服务端扣卡，失败或未连接后台时回本地 optimistic 扣卡。 */
    suspend fun consumeDocs(ctx: Context) {
        // With the paywall off nothing is deducted, matching checkDocsExport's "paywall_off" pass.
        if (!SessionStore.paywallDocs(ctx)) return
        val t = SessionStore.token(ctx)
        if (!OpsClient.isConfigured() || t.isBlank()) {
            SessionStore.consumeDocsLocal(ctx); return
        }
        OpsClient.consume(t, "docs").onSuccess {
            // Server counts replace local values outright rather than being decremented here.
            SessionStore.updateEntitlement(ctx, it.docsCredits, it.aiCredits, it.vipUntil)
        }.onFailure { SessionStore.consumeDocsLocal(ctx) }
    }

    /**
     * Same flow as consumeDocs, but for the "ai" kind and AI credits.
     */
    suspend fun consumeAi(ctx: Context) {
        if (!SessionStore.paywallAi(ctx)) return
        val t = SessionStore.token(ctx)
        if (!OpsClient.isConfigured() || t.isBlank()) {
            SessionStore.consumeAiLocal(ctx); return
        }
        OpsClient.consume(t, "ai").onSuccess {
            SessionStore.updateEntitlement(ctx, it.docsCredits, it.aiCredits, it.vipUntil)
        }.onFailure { SessionStore.consumeAiLocal(ctx) }
    }

    /** 兑换码兑换。成功后刷新 credits。 */
    suspend fun redeem(ctx: Context, code: String): Result<UserProfile> {
        ensureSession(ctx)
        val t = SessionStore.token(ctx)
        if (!OpsClient.isConfigured() || t.isBlank()) {
            return Result.failure(IllegalStateException("未连接运维后台，无法兑换"))
        }
        val r = OpsClient.redeem(t, code)
        // On failure the stored credits stay untouched and the error goes back to the caller.
        r.onSuccess { SessionStore.updateEntitlement(ctx, it.docsCredits, it.aiCredits, it.vipUntil) }
        return r
    }

    /**
     * 付费流程：
     * 1) createOrder 下单；
     * 2) prepay 向后端要支付参数；
     * 3) 后端返回 mock 或 dev 模式时走 mockConfirmPay 并刷新权益；
     *    否则返回失败，附带订单号与 prepayId。
     *
     * 返回 `Result.success(UserProfile)` 表示刷新后的权益；`Result.failure` 表示下单/支付尚未就绪。
     */
    suspend fun purchase(ctx: Context, planCode: String, channel: String): Result<UserProfile> {
        ensureSession(ctx)
        val t = SessionStore.token(ctx)
        if (!OpsClient.isConfigured() || t.isBlank()) {
            return Result.failure(IllegalStateException("未连接运维后台，无法支付"))
        }
        // getOrElse returns from purchase right away with the createOrder error.
        val order = OpsClient.createOrder(t, planCode, channel).getOrElse { return Result.failure(it) }
        // 1) 先问后端要支付参数
        val prepay = OpsClient.prepay(t, order)
        val prepayed = prepay.getOrElse { return Result.failure(it) }
        // Either "mock" true or mode "dev" selects the mock path, e.g. {"mode":"dev"} without a
        // mock field.
        if (prepayed.optBoolean("mock", false) || prepayed.optString("mode") == "dev") {
            // 2) 后端明确 mock / dev 模式时，走 mock-confirm
            val firedMock = OpsClient.mockConfirmPay(t, order).getOrElse { return Result.failure(it) }
            SessionStore.updateEntitlement(ctx, firedMock.docsCredits, firedMock.aiCredits, firedMock.vipUntil)
            return Result.success(firedMock)
        }
        // 3) 正式支付参数已生成，但本端尚未接入支付 SDK，返回失败
        return Result.failure(
            IllegalStateException(
                "正式支付参数已生成（${channel}），请在绑定开放平台并接入 SDK 后调起。 order=$order prepayId=${prepayed.optJSONObject("payload")?.optString("prepayId").orEmpty()}"
            )
        )
    }
}
