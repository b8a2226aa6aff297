/*
 * Holds the hearing simulation tests and a helper that answers a whole scenario. The first test
 * checks that a choice is required, that back returns one question, and that the score screen
 * matches HearingScorer on the same answers. The second checks the AI review: no request without a
 * key, the paywall without a credit, and a credit spent only when the review succeeds.
 */
package com.galnonex.app

import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.data.SessionStore
import com.galnonex.app.domain.HearingAnswer
import com.galnonex.app.domain.HearingScorer
import com.galnonex.app.domain.HearingScripts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Answers every question of [scenario] with the choices at [picks] and returns the answers given. */
fun AppRule.finishHearing(scenario: Int = 0, picks: List<Int> = listOf(0, 3, 1, 2, 0, 3)): List<HearingAnswer> {
    // picks[i] is read for each question, so a scenario with more questions than picks throws. The
    // answers come back in question order, ready for HearingScorer.
    val s = HearingScripts.scenarios[scenario]
    tap("开庭模拟")
    tap(s.label)
    return s.questions.mapIndexed { i, q ->
        val choice = q.choices[picks[i]]
        tap(choice.text)
        // Only the last question shows the finish button instead of next.
        tap(if (i == s.questions.lastIndex) "完成，看分数" else "下一题")
        HearingAnswer(q.id, choice)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HearingSimTest {
    @get:Rule(order = 0) val env = StubEnv(connected = true)
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun onePickPerScreenThenTheScoreAndBackOneStepAtATime() {
        val s = HearingScripts.scenarios[1]
        rule.tap("开庭模拟")
        rule.tap(s.label)
        rule.tap("下一题")
        assertEquals("请先点选一个回答", latestToast())
        // The toast and the unchanged counter show that next is refused without a choice.
        rule.node("第 1/6 题").assertExists()
        rule.tap(s.questions[0].choices[1].text)
        rule.tap("下一题")
        rule.node("第 2/6 题").assertExists()
        // Back from question 2 must return to question 1, not leave the scenario.
        rule.back()
        rule.node("第 1/6 题").assertExists()

        // After back the screen is on question 1 again, so this loop answers all six from there.
        val picks = listOf(1, 1, 0, 2, 1, 0)
        val answers = s.questions.mapIndexed { i, q ->
            rule.tap(q.choices[picks[i]].text)
            rule.tap(if (i == 5) "完成，看分数" else "下一题")
            HearingAnswer(q.id, q.choices[picks[i]])
        }
        // Scoring the same answers gives the exact total, star label and tips the screen must
        // show.
        val report = HearingScorer.score(answers)
        rule.node("${report.totalScore} 分").assertExists()
        rule.node(report.starLabel).assertExists()
        report.missedTips.forEach { rule.node("· $it").assertExists() }

        rule.tap("再练一遍")
        rule.node("第 1/6 题").assertExists()
        rule.back()
        rule.node("开庭前练怎么说").assertExists()
        rule.back()
        rule.waitForText("立刻开始  →")
    }

    @Test
    fun aiReviewNeedsAKeyAndACreditAndConsumesOnlyOnSuccess() {
        val answers = rule.finishHearing()
        rule.tap("AI 白话点评")
        // The key from BuildConfig is expected to be empty here, and the model stub must get no
        // request.
        assertEquals("未配置大模型 Key（local.properties）", latestToast())
        assertTrue(env.model.requests.isEmpty())

        DeepSeekClient.apiKey = TEST_KEY
        rule.tap("AI 白话点评")
        // With a key but no credit the paywall opens and the model is still not called.
        rule.waitForText("解锁 AI 白话点评")
        rule.tap("暂不点评")
        val user = env.ops.user(SessionStore.token(env.ctx))!!
        // The credit is granted on the stub backend, so the app must fetch it from there.
        user.ai = 1

        rule.tap("AI 白话点评")
        rule.waitForText("AI 点评")
        val lowest = answers.minBy { it.choice.score }.choice
        rule.node("你答「${lowest.text}」只得 ${lowest.score} 分", substring = true).assertExists()
        // Success must spend the credit both on the backend and in local storage.
        rule.settle(5_000) { user.ai == 0 && SessionStore.aiCredits(env.ctx) == 0 }

        user.ai = 1
        // A wrong key makes the review fail. The credit stays at 1, and the model has seen only
        // two requests, the success and this failure.
        DeepSeekClient.apiKey = "sk-wrong"
        rule.tap("AI 白话点评")
        rule.waitForText("AI点评失败：", substring = true)
        assertEquals(1, user.ai)
        assertEquals(2, env.model.requests.size)
    }
}
