/*
 * Covers the AI review paywall. In live pay mode, choosing a payment only produces parameters and
 * grants no credit. An unknown code is refused, and a registered code grants one credit, which the
 * review then spends. Switching the stub to dev pay mode makes the simulated payment grant a
 * credit directly.
 */
package com.galnonex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.data.SessionStore
import com.galnonex.stubs.OpsBackendStub
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaywallTest {
    @get:Rule(order = 0) val env = StubEnv(connected = true)
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun livePurchaseFailsRedeemAndDevPayUnlock() {
        // With a key set, the tap reaches the paywall instead of the missing-key toast.
        DeepSeekClient.apiKey = TEST_KEY
        rule.finishHearing()
        rule.tap("AI 白话点评")
        rule.node("正式支付：将调起微信/支付宝", substring = true).assertExists()
        rule.tap("微信支付")
        rule.waitForText("正式支付参数已生成（wechat）", substring = true)
        assertEquals(0, SessionStore.aiCredits(env.ctx))

        rule.onNode(hasSetTextAction()).performTextInput("KHQ-NOPE")
        rule.tap("兑换码解锁")
        rule.settle(5_000) { latestToast() == "兑换码无效或已使用" }
        // Grant(ai = 1) makes this code worth one AI credit.
        env.ops.redeemCodes["KHQ-T01"] = OpsBackendStub.Grant(ai = 1)
        rule.onNode(hasSetTextAction()).performTextReplacement("KHQ-T01")
        rule.tap("兑换码解锁")
        rule.settle(5_000) { latestToast() == "已解锁" }
        assertEquals(1, SessionStore.aiCredits(env.ctx))

        rule.tap("AI 白话点评")
        rule.waitForText("AI 点评")
        rule.settle(5_000) { SessionStore.aiCredits(env.ctx) == 0 }
        // The mode changes after the app started, so the paywall must ask the backend each time it
        // opens.
        env.ops.payMode = "dev"
        rule.tap("AI 白话点评")
        rule.tap("开发态 · 微信支付（模拟）")
        rule.settle(5_000) { latestToast() == "已解锁" && SessionStore.aiCredits(env.ctx) == 1 }
        // No text field remains, so the paywall with its code field has closed.
        rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }
}
