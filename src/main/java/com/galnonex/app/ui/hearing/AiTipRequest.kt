/*
 * Requests an AI coaching tip on finished hearing answers and reports progress and the result
 * through the caller's setter callbacks. A failed entitlement check opens the paywall and returns
 * before any loading state changes. Otherwise it clears the old tip and builds a
 * question-and-answer summary on the IO dispatcher. It then sends the scenario, score and summary
 * to the chat client, and the reply or an error text becomes the tip.
 */
package com.galnonex.app.ui.hearing

import android.content.Context
import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.domain.HearingAnswer
import com.galnonex.app.domain.HearingScenario
import com.galnonex.app.domain.HearingScoreReport
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** AI 点评（供结果页状态读写）。 */
internal suspend fun aiCoachRequest(
    context: Context,
    showAiPaywall: (Boolean) -> Unit,
    aiLoading: (Boolean) -> Unit,
    aiTip: (String?) -> Unit,
    answers: List<HearingAnswer>,
    scenario: HearingScenario?,
    report: HearingScoreReport?,
) {
    val gate = EntitlementGate.checkAi(context)
    if (!gate.allowed) {
        showAiPaywall(true)
        return
    }
    aiLoading(true)
    aiTip(null)
    // Any throw but a cancellation (retry or back drops the request), including a null scenario or
    // report or an unmatched question id, becomes the tip text instead of propagating.
    val reply = try {
        withContext(Dispatchers.IO) {
            // Each answer becomes a question line and an answer line with its score, joined by
            // newlines.
            val summary = answers.joinToString("\n") { answer ->
                val q = scenario!!.questions.first { it.id == answer.questionId }
                "问：${q.prompt}\n答：${answer.choice.text}（${answer.choice.score}分）"
            }
            DeepSeekClient.chat(
                system = "你是中国小额民间借贷案件的庭审辅导助手。用白话短句，给大龄普通人建议。不超过180字。不构成法律意见。",
                user = "场景：${scenario!!.label}。规则得分${report!!.totalScore}。" +
                    "作答如下：\n$summary\n请给3条开庭表达改进要点。",
            )
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        "AI点评失败：${e.message?.take(80) ?: "网络或服务异常"}"
    }
    aiTip(reply)
    aiLoading(false)
    // Failures are recognised by the prefix set in the catch above, so only a real reply spends an
    // AI allowance.
    if (!reply.startsWith("AI点评失败")) EntitlementGate.consumeAi(context)
}
