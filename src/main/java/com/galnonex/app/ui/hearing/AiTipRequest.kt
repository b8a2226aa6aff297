package com.galnonex.app.ui.hearing

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.domain.HearingAnswer
import com.galnonex.app.domain.HearingScenario
import com.galnonex.app.domain.HearingScoreReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** AI 点评（供结果页状态读写）。 */
private suspend fun requestAiTip(
    context: Context,
    showAiPaywallState: MutableState<Boolean>,
    aiLoadingState: MutableState<Boolean>,
    aiTipState: MutableState<String?>,
    answersState: MutableState<List<HearingAnswer>>,
    scenarioState: MutableState<HearingScenario?>,
    reportState: MutableState<HearingScoreReport?>,
) {
    // A denied check opens the paywall and returns before the loading flag or the previous tip is
    // touched.
    val gate = EntitlementGate.checkAi(context)
    if (!gate.allowed) {
        showAiPaywallState.value = true
        return
    }
    aiLoadingState.value = true
    aiTipState.value = null
    // Any throw, including a null scenario or report or an unmatched question id, becomes the tip
    // text instead of propagating.
    val reply = try {
        withContext(Dispatchers.IO) {
            val summary = answersState.value.joinToString("\n") { answer ->
                val q = scenarioState.value!!.questions.first { it.id == answer.questionId }
                "问：${q.judgeAsk}\n答：${answer.choice.label}（${answer.choice.score}分）"
            }
            DeepSeekClient.chat(
                system = "你是中国小额民间借贷案件的庭审辅导助手。用白话短句，给大龄普通人建议。不超过180字。不构成法律意见。",
                user = "场景：${scenarioState.value!!.title}。规则得分${reportState.value!!.totalScore}。" +
                    "作答如下：\n$summary\n请给3条开庭表达改进要点。",
            )
        }
    } catch (e: Throwable) {
        "AI点评失败：${e.message?.take(80) ?: "网络或服务异常"}"
    }
    aiTipState.value = reply
    aiLoadingState.value = false
    // Quota is consumed only on success, which is detected by the failure prefix, so the catch
    // text must keep starting with it.
    if (!reply.startsWith("AI点评失败")) EntitlementGate.consumeAi(context)
}
