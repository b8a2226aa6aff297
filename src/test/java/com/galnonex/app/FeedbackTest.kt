/*
 * Checks that feedback shorter than four characters is refused. It also checks that submitting
 * with no backend address is refused. The backend address is then set and a session created
 * mid-test, and the stub's recorded ticket must carry the body and the id of the user behind the
 * stored token.
 */
package com.galnonex.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.data.OpsClient
import com.galnonex.app.data.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    /**
     * The environment is not connected, so the backend address starts empty and the second submit
     * fails.
     */
    @get:Rule(order = 0) val env = StubEnv()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun submitsToTheBackendWithTheSessionToken() {
        rule.tap("反馈")
        val body = rule.onNode(hasSetTextAction() and hasText("反馈内容（必填）"))
        body.performTextInput("好用")
        rule.tap("提交给运维")
        assertEquals("请至少写 4 个字", latestToast())
        body.performTextReplacement("导出的 PDF 能不能加页码？")
        rule.tap("提交给运维")
        assertEquals("未配置运维后台地址，无法提交", latestToast())

        // The address is set after the activity started, so the submit path must read
        // OpsClient.baseUrl at the moment it runs.
        OpsClient.baseUrl = env.ops.url
        // Creates the session whose token identifies the ticket's user below.
        runBlocking { EntitlementGate.ensureSession(env.ctx) }
        rule.tap("提交给运维")
        rule.settle(5_000) { latestToast() == "已提交，感谢反馈" }
        rule.waitForText("立刻开始  →")
        val ticket = env.ops.feedback.single()
        assertEquals("导出的 PDF 能不能加页码？", ticket.body)
        assertEquals(env.ops.user(SessionStore.token(env.ctx))!!.id, ticket.userId)
    }
}
