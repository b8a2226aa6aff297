/*
 * Starts with no stored agreement and checks that the gate blocks entry until the checkbox is
 * ticked. It then checks that agreeing stores the current legal bundle version in preferences. It
 * also checks that a recreated activity goes straight home.
 */
package com.galnonex.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galnonex.app.data.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AgreementGateTest {
    @get:Rule(order = 0) val env = StubEnv(agreed = false, connected = true)
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun agreeingOnceLeadsHomeAndTheNextStartSkipsTheGate() {
        rule.onNodeWithText("使用前请阅读并同意").assertExists()
        // the texts come from the backend's legal docs
        rule.waitForText("（运营后台版）本应用提供", substring = true)
        rule.tap("隐私政策")
        rule.waitForText("（运营后台版）案件草稿", substring = true)

        // A click on the disabled button does nothing, so the gate text must still be there.
        rule.onNodeWithText("同意并进入").assertIsNotEnabled().performClick()
        rule.onNodeWithText("使用前请阅读并同意").assertExists()
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("同意并进入").assertIsEnabled().performClick()
        rule.waitForText("写起诉材料")
        // The empty-string default makes a missing key fail the comparison.
        assertEquals(SessionStore.CURRENT_LEGAL_BUNDLE, env.ctx.getSharedPreferences("khq_session", 0).getString("agree_legal_version", ""))

        // recreate restarts the activity with the same preferences, so the gate must be skipped
        // because of the stored version.
        rule.activityRule.scenario.recreate()
        rule.waitForText("写起诉材料")
        rule.onNodeWithText("使用前请阅读并同意").assertDoesNotExist()
    }
}
