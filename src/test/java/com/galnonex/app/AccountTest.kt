/*
 * Runs the account screen end to end against a connected backend stub. The flow goes from guest
 * mode, to SMS login with a code read back off the screen, to redeeming a code registered on the
 * stub, to logout. After each tap the test waits for the text that proves the state changed,
 * because results come back on the main looper.
 */
package com.galnonex.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.galnonex.stubs.OpsBackendStub
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {
    /**
     * Order 0 makes the stub environment configure the clients before the compose rule starts
     * MainActivity.
     */
    @get:Rule(order = 0) val env = StubEnv(connected = true)
    @get:Rule(order = 1) val rule = appRule()

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun guestSmsLoginRedeemAndLogout() {
        rule.tap("账号")
        rule.node("未同步账号", substring = true).assertExists()
        rule.onNodeWithText("兑换").assertIsNotEnabled()

        rule.tap("游客继续使用")
        rule.waitForText("游客模式", substring = true)

        // Seven digits fail the length check, so the toast is asserted before a valid number
        // replaces them.
        field("手机号").performTextInput("1380000")
        rule.tap("获取验证码（模拟下发）")
        assertEquals("请输入11位手机号", latestToast())
        field("手机号").performTextReplacement("13800001111")
        rule.tap("获取验证码（模拟下发）")
        rule.waitForText("内测验证码：", substring = true)
        // The six-digit code is parsed from the text the screen shows, so the test works whatever
        // code the backend issues.
        val issued = Regex("内测验证码：(\\d{6})").find(rule.node("内测验证码：", substring = true).fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString())!!.groupValues[1]
        // Each digit is shifted by one modulo 10, so 123459 becomes 234560. Every digit differs,
        // so this login must fail.
        field("验证码").performTextReplacement(issued.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        rule.tap("登录")
        rule.waitForText("验证码错误或已过期")
        field("验证码").performTextReplacement(issued)
        rule.tap("登录")
        rule.waitForText("已登录 13800001111", substring = true)

        // The code is registered in upper case but typed in lower case, so the redeem passes only
        // if the input is matched regardless of case.
        env.ops.redeemCodes["KHQ-TEST01"] = OpsBackendStub.Grant(docs = 2)
        field("兑换码").performTextInput("khq-test01")
        rule.tap("兑换")
        rule.waitForText("文书次数 2", substring = true)

        rule.tap("退出登录")
        rule.waitForText("未同步账号", substring = true)
        assertEquals("已退出登录", latestToast())
    }
}
