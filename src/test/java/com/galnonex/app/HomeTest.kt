/*
 * Checks that the first announcement opens in full and closes. Each home entry must open a screen
 * known by one of its texts. After each back the test waits for the home text, so the next tap
 * lands on home.
 */
package com.galnonex.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @get:Rule(order = 0) val env = StubEnv(connected = true)
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun tilesAndLinksOpenTheirScreensAndTheAnnouncementOpensInFull() {
        // The announcement is a pair, split into the title tapped and the body expected.
        val (title, body) = env.ops.announcements.first()
        rule.tap(title)
        rule.node(body).assertExists()
        rule.tap("知道了")
        rule.onNodeWithText(body).assertDoesNotExist()

        listOf(
            "写起诉材料" to "把借钱的事实点选清楚",
            "去法院网站立案" to "复制小程序名：人民法院在线服务全国版",
            "开庭模拟" to "开庭前练怎么说",
            "空白文书模板" to "导出空白 Word",
            "找律师时用" to "财产保全表单",
            "账号" to "账号与权益",
            "反馈" to "意见反馈",
        ).forEach { (entry, screen) ->
            rule.tap(entry)
            rule.node(screen).assertExists()
            rule.back()
            rule.waitForText("立刻开始  →")
        }
    }
}
