/*
 * Walks the court-filing assistant: the copied mini-program name, a five-step registration guide,
 * a ten-step filing guide, the mediation choice and the lending materials list. Clipboard and
 * share contents are compared with CourtOnlineAssist data, not with fixed strings, so the test
 * follows that data.
 */
package com.galnonex.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.galnonex.app.domain.CourtOnlineAssist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreditorAssistTest {
    @get:Rule(order = 0) val env = StubEnv()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun guidesStepAndStepBackAndTheChecklistsAreCopiedAndShared() {
        rule.tap("去法院网站立案")
        rule.tap("复制小程序名：人民法院在线服务全国版")
        assertEquals(CourtOnlineAssist.MINI_PROGRAM_NAME, clipText(env.ctx))

        rule.tap("① 注册实名指引")
        // "1/5" is the step indicator. Back after one step must return to it, so back moves within
        // the guide rather than leaving it.
        rule.node("1/5").assertExists()
        rule.tap("下一步")
        rule.node(CourtOnlineAssist.registerSteps[1].title).assertExists()
        rule.back()
        rule.node("1/5").assertExists()
        // Four taps from 1/5 reach 5/5, where the finish button appears.
        repeat(4) { rule.tap("下一步") }
        rule.tap("完成注册指引")

        rule.tap("② 在线立案步骤")
        // Nine taps go from 1/10 to 10/10. Back then shows filingSteps[8], which is step 9.
        repeat(9) { rule.tap("下一步") }
        rule.node("10/10").assertExists()
        rule.back()
        rule.node(CourtOnlineAssist.filingSteps[8].title).assertExists()
        rule.tap("下一步")
        rule.tap("完成立案指引")

        rule.tap("③ 要不要先行调解")
        rule.tap("同意试试先行调解")
        rule.node("✓  同意试试先行调解").assertExists()
        rule.tap("知道了")

        rule.tap("④ 民间借贷材料清单")
        rule.tap("复制材料清单")
        // Every material must appear in the copied text with a "· " prefix.
        assertTrue(CourtOnlineAssist.lendingMaterials.all { clipText(env.ctx).contains("· $it") })
        rule.tap("分享")
        val chooser = nextStarted(env.ctx)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT, which chosen() unwraps.
        assertTrue(chooser.chosen().getStringExtra(Intent.EXTRA_TEXT)!!.contains(CourtOnlineAssist.lendingMaterials[0]))
        rule.back()

        rule.tap("复制完整辅助清单")
        assertEquals(CourtOnlineAssist.filingChecklistText(), clipText(env.ctx))
        // The top bar's back button, found by content description, leaves the assistant for home.
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("立刻开始  →")
    }
}
