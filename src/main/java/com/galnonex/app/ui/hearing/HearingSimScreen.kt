/*
 * Runs a practice court-hearing flow on one Compose screen: the user picks a scenario, answers its
 * questions one per screen, then sees a local score and may ask for an AI comment. A single
 * integer step drives everything. Two negative sentinels mark the scenario list and the result,
 * and values from 0 up index the current question. The answers list grows by one entry per
 * confirmed question and shrinks by one on back, so on a question it holds one answer for each
 * earlier question. HearingScorer computes the report once, when the last question is confirmed,
 * and the AI request runs in a coroutine whose Job is kept so it can be cancelled.
 */
package com.galnonex.app.ui.hearing

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.domain.HearingAnswer
import com.galnonex.app.domain.HearingChoice
import com.galnonex.app.domain.HearingScenario
import com.galnonex.app.domain.HearingScoreReport
import com.galnonex.app.domain.HearingScorer
import com.galnonex.app.domain.HearingScripts
import com.galnonex.app.ui.paywall.PaywallSheet
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The sentinels are negative so they can never collide with a question index, which starts at 0.
 */
private const val STEP_PICK = -1
private const val STEP_RESULT = -2

/**
 * Owns all flow state and passes it down to the three stateless step composables as plain values
 * and callbacks.
 */
@Composable
fun HearingSimScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null on the scenario list and set on every question and result step; the !! reads below
    // depend on that.
    var scenario by remember { mutableStateOf<HearingScenario?>(null) }
    var step by remember { mutableIntStateOf(STEP_PICK) }
    // Answers in question order, each pairing a question id with the chosen choice, whose score
    // the result step lists.
    var answers by remember { mutableStateOf<List<HearingAnswer>>(emptyList()) }
    // The choice highlighted on the current question; every step change clears it so a pick never
    // carries over to the next question.
    var selected by remember { mutableStateOf<HearingChoice?>(null) }
    // Set only when the last question is confirmed; the result branch draws nothing while it is
    // null.
    var report by remember { mutableStateOf<HearingScoreReport?>(null) }
    var aiTip by remember { mutableStateOf<String?>(null) }
    var aiLoading by remember { mutableStateOf(false) }
    var showAiPaywall by remember { mutableStateOf(false) }
    // Kept so that back and retry can cancel an AI request that is still running when the result
    // is left.
    var aiJob by remember { mutableStateOf<Job?>(null) }

    // For a 5-question scenario on step 2 this reads 第 3/5 题. The last branch is reached only if a
    // question step has no scenario.
    val title = when {
        step == STEP_PICK -> "开庭模拟"
        step == STEP_RESULT -> "胜诉要点评分"
        scenario != null -> "第 ${step + 1}/${scenario!!.questions.size} 题"
        else -> "开庭模拟"
    }

    // Steps back one question at a time; leaves the screen only from the scenario list.
    val backAction: () -> Unit = {
        when {
            step == STEP_PICK -> onBack()
            // Back from the result returns to the scenario list, not to the last question, and
            // also clears the report and all AI state.
            step == STEP_RESULT -> {
                // Cancelling stops a pending AI reply from landing after the result is left.
                // Loading is reset here too, so the button starts enabled on a later result.
                aiJob?.cancel()
                aiLoading = false
                step = STEP_PICK
                scenario = null
                answers = emptyList()
                report = null
                aiTip = null
                selected = null
            }
            // Back from the first question has no answer to drop, so it leaves the scenario
            // entirely.
            step == 0 -> {
                step = STEP_PICK
                scenario = null
                answers = emptyList()
                selected = null
            }
            else -> {
                // Going back removes that question's answer, which keeps answers.size equal to
                // step. The earlier pick is not restored as the selection.
                step -= 1
                answers = answers.dropLast(1)
                selected = null
            }
        }
    }

    // The system back gesture and the toolbar arrow run the same action, so both step through the
    // flow the same way.
    BackHandler(onBack = backAction)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(khqColors.background)
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 4.dp),
        ) {
            IconButton(onClick = backAction) { Icon(Icons.Default.ArrowBack, "返回") }
            Text(
                text = title,
                color = khqColors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Each step change slides the new content in from the right by a sixth of its width and
        // slides the old one out to the left, in both directions. weight(1f) gives it all the
        // height below the header row.
        AnimatedContent(
            targetState = step,
            transitionSpec = {
                (fadeIn() + slideInHorizontally { it / 6 }) togetherWith
                    (fadeOut() + slideOutHorizontally { -it / 6 })
            },
            modifier = Modifier.weight(1f),
            label = "hearing-step",
        ) { targetStep ->
            when {
                targetStep == STEP_PICK -> {
                    // Choosing a scenario clears any earlier run before entering question 0.
                    ScenarioPick(onPick = {
                        scenario = it
                        answers = emptyList()
                        selected = null
                        report = null
                        aiTip = null
                        step = 0
                    })
                }
                // After back from the result, scenario and report are already null, so the
                // outgoing step matches neither this branch nor the next and draws nothing during
                // the exit animation.
                targetStep == STEP_RESULT && report != null && scenario != null -> {
                    // Retry keeps the chosen scenario and restarts at question 0, after cancelling
                    // any AI request and clearing the report and tip.
                    ResultStep(
                        scenario = scenario!!,
                        report = report!!,
                        answers = answers,
                        aiTip = aiTip,
                        aiLoading = aiLoading,
                        onAiCoach = {
                            if (!DeepSeekClient.isConfigured()) {
                                // Without a configured key, no coroutine is launched and the AI
                                // state stays unchanged.
                                Toast.makeText(context, "未配置大模型 Key（local.properties）", Toast.LENGTH_SHORT).show()
                                return@ResultStep
                            }
                            aiJob = scope.launch {
                                // State is handed over as setter lambdas so the suspend call can
                                // update this screen's paywall, loading and tip state from inside
                                // the coroutine.
                                aiCoachRequest(
                                    context = context,
                                    showAiPaywall = { showAiPaywall = it },
                                    aiLoading = { aiLoading = it },
                                    aiTip = { aiTip = it },
                                    answers = answers,
                                    scenario = scenario,
                                    report = report,
                                )
                            }
                        },
                        onRetry = {
                            aiJob?.cancel()
                            aiLoading = false
                            step = 0
                            answers = emptyList()
                            selected = null
                            report = null
                            aiTip = null
                        },
                    )
                }
                // Checks the index against the question list so that an out-of-range step draws
                // nothing instead of throwing.
                scenario != null && targetStep >= 0 && targetStep < scenario!!.questions.size -> {
                    val q = scenario!!.questions[targetStep]
                    QuestionStep(
                        progress = "${targetStep + 1}/${scenario!!.questions.size}",
                        judgeAsk = q.prompt,
                        tip = q.coachHint,
                        choices = q.choices,
                        selected = selected,
                        onSelect = { selected = it },
                        isLast = targetStep >= scenario!!.questions.lastIndex,
                        onNext = {
                            val picked = selected ?: run {
                                // Confirming without a pick only shows a hint; step and answers
                                // stay unchanged.
                                Toast.makeText(context, "请先点选一个回答", Toast.LENGTH_SHORT).show()
                                return@QuestionStep
                            }
                            val nextAnswers = answers + HearingAnswer(questionId = q.id, choice = picked)
                            answers = nextAnswers
                            selected = null
                            if (targetStep >= scenario!!.questions.lastIndex) {
                                // Scores the locally built list, which already includes this last
                                // answer: for example, 5 answers for a 5-question scenario.
                                report = HearingScorer.score(nextAnswers)
                                step = STEP_RESULT
                            } else {
                                // Otherwise moves to the next index. isLast compares against
                                // lastIndex, so with 5 questions, index 4 shows the finish label.
                                step += 1
                            }
                        },
                    )
                }
            }
        }
    }

    // Drawn outside the Column so the sheet overlays whichever step is showing. Dismissing and
    // unlocking both only close it.
    if (showAiPaywall) {
        PaywallSheet(
            title = "解锁 AI 白话点评",
            priceHint = "约 ¥9.9 / 次。本地练习分仍免费。",
            demoCodeHint = "内测码示例 KHQ-AI01",
            onDismiss = { showAiPaywall = false },
            onUnlocked = { showAiPaywall = false },
            dismissLabel = "暂不点评",
            planCode = "ai_tip",
        )
    }
}

/**
 * Lists every scenario from HearingScripts as a tappable card. A tap hands the scenario to onPick
 * and changes no state here.
 */
@Composable
private fun ScenarioPick(onPick: (HearingScenario) -> Unit, modifier: Modifier = Modifier) {
    Scaffold(
        modifier = modifier,
        bottomBar = { Spacer(Modifier.height(12.dp)) },
        containerColor = khqColors.background,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text("开庭前练怎么说", color = khqColors.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text("选一个场景，一题一屏点选回答。先得本地练习分；需要时再听 AI 白话点评。", color = khqColors.muted, fontSize = 16.sp, lineHeight = 24.sp)
            Spacer(Modifier.height(6.dp))
            Text("练习分不是法院判决；AI 点评仅供参考。", color = khqColors.muted, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            // Modifier order matters here. The bottom padding sits outside the background, so the
            // gap between cards stays unpainted. clickable comes before the inner padding, so taps
            // anywhere on the card, padding included, register.
            HearingScripts.scenarios.forEach { item ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .background(khqColors.surface, RoundedCornerShape(14.dp))
                        .border(1.dp, khqColors.line, RoundedCornerShape(14.dp))
                        .clickable { onPick(item) }
                        .padding(18.dp),
                ) {
                    Text(item.label, color = khqColors.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    Text(item.description, color = khqColors.muted, fontSize = 15.sp, lineHeight = 22.sp)
                    Spacer(Modifier.height(8.dp))
                    Text("开始练习 →", color = khqColors.brand, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * A stateless question view: the highlight follows the selected argument, and taps are only
 * reported back through onSelect and onNext.
 */
@Composable
private fun QuestionStep(
    progress: String,
    judgeAsk: String,
    tip: String,
    choices: List<HearingChoice>,
    selected: HearingChoice?,
    onSelect: (HearingChoice) -> Unit,
    isLast: Boolean,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Button(
                    onClick = onNext,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = khqColors.brand, contentColor = khqColors.onBrand),
                ) {
                    // The label changes on the last question because confirming it opens the score
                    // rather than another question.
                    Text(if (isLast) "完成，看分数" else "下一题", fontWeight = FontWeight.Bold)
                }
            }
        },
        containerColor = khqColors.background,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(progress, color = khqColors.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text("法官问", color = khqColors.muted, fontSize = 14.sp)
            Spacer(Modifier.height(4.dp))
            Text(judgeAsk, color = khqColors.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 30.sp)
            Spacer(Modifier.height(8.dp))
            Text(tip, color = khqColors.muted, fontSize = 15.sp, lineHeight = 22.sp)
            Spacer(Modifier.height(16.dp))

            // Choices are matched by id, not by instance, to decide which one is highlighted.
            choices.forEach { item ->
                val picked = selected?.id == item.id
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .heightIn(min = 56.dp)
                        .background(
                            if (picked) khqColors.brand.copy(alpha = 0.14f) else khqColors.surface,
                            RoundedCornerShape(14.dp),
                        )
                        .border(
                            width = 2.dp,
                            color = if (picked) khqColors.brand else khqColors.line,
                            shape = RoundedCornerShape(14.dp),
                        )
                        .clickable { onSelect(item) }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (picked) "✓  ${item.text}" else item.text,
                        color = if (picked) khqColors.brand else khqColors.ink,
                        fontSize = 16.sp,
                        fontWeight = if (picked) FontWeight.Bold else FontWeight.Medium,
                        lineHeight = 22.sp,
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Shows the score report, the points hit and missed, one line per answer, and the AI comment once
 * one exists.
 */
@Composable
private fun ResultStep(
    scenario: HearingScenario,
    report: HearingScoreReport,
    answers: List<HearingAnswer>,
    aiTip: String?,
    aiLoading: Boolean,
    onAiCoach: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                // Disabled while a request is loading, so a second, overlapping request cannot be
                // started from here.
                Button(
                    onClick = onAiCoach,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = !aiLoading,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = khqColors.brand, contentColor = khqColors.onBrand),
                ) {
                    Text(if (aiLoading) "点评中…" else "AI 白话点评", fontWeight = FontWeight.Bold)
                }
                TextButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                    Text("再练一遍")
                }
            }
        },
        containerColor = khqColors.background,
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(scenario.label, color = khqColors.muted, fontSize = 15.sp)
            Spacer(Modifier.height(6.dp))
            // totalScore and starLabel are shown exactly as the report holds them; nothing is
            // recomputed here.
            Text(
                text = "${report.totalScore} 分",
                color = khqColors.brand,
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(report.starLabel, color = khqColors.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(14.dp))

            Text("命中胜诉要点", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // An empty hit list shows a line of advice instead of leaving the section blank.
            if (report.hitWinPoints.isEmpty()) {
                Text("暂无稳定要点，建议先补证据再模拟。", color = khqColors.muted, fontSize = 15.sp)
            } else {
                report.hitWinPoints.forEach {
                    Text("· $it", color = khqColors.ink, fontSize = 16.sp, modifier = Modifier.padding(vertical = 2.dp))
                }
            }

            // The improvement section is left out entirely when there are no missed tips.
            if (report.missedTips.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                Text("需要改进", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                report.missedTips.forEach {
                    Text("· $it", color = khqColors.muted, fontSize = 15.sp, lineHeight = 22.sp, modifier = Modifier.padding(bottom = 6.dp))
                }
            }

            Spacer(Modifier.height(14.dp))
            Text("每题得分", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // Each answer is matched to its question by id. first throws if nothing matches, but
            // answers are only built from this scenario's own questions.
            answers.forEach { answer ->
                val question = scenario.questions.first { it.id == answer.questionId }
                // The prompt is cut to 18 characters, and the ellipsis is appended whatever the
                // prompt's length.
                Text(
                    text = "${answer.choice.score}分 · ${question.prompt.take(18)}…",
                    color = khqColors.muted,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }

            // The section appears only once aiTip is non-null, and it always ends with the
            // model-generated disclaimer.
            if (aiTip != null) {
                Spacer(Modifier.height(14.dp))
                Text("AI 点评", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                Text(aiTip, color = khqColors.ink, fontSize = 15.sp, lineHeight = 24.sp)
                Text("（大模型生成，非正式法律意见）", color = khqColors.alert, fontSize = 13.sp)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
