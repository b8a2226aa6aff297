/*
 * Walks the user through a short questionnaire and turns the answers into a checklist and draft
 * text to hand to a lawyer, for either property preservation or an investigation order. An integer
 * mode picks which pane shows: the hub, one of two step wizards, or the result. Both forms are
 * seeded once from the saved narrative draft. The stateless wizards send edited form copies back
 * through onChange, and the last onNext hands the form to LawyerFormGenerator. The resulting
 * ActionChecklist is shown with copy and share actions. One goBack routine serves both the system
 * back gesture and the top back button.
 */
package com.galnonex.app.ui.lawyer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.data.NarrativeDraftStore
import com.galnonex.app.domain.ActionChecklist
import com.galnonex.app.domain.InvestigationForm
import com.galnonex.app.domain.LawyerFormGenerator
import com.galnonex.app.domain.PreservationForm
import com.galnonex.app.ui.theme.khqColors

/**
 * The four values of `mode`. The title falls back to the hub text for any other value, but the
 * body `when` has no else branch, so an unknown mode would render only the header row.
 */
private const val HUB = 0
private const val PRES = 1
private const val INV = 2
private const val RESULT = 3

@Composable
fun LawyerAssistScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Loaded once, while this screen stays composed. Edits saved to the draft elsewhere are not
    // picked up until the screen is recomposed from scratch. The store is built on the application
    // context rather than the composable's context.
    val narrative = remember { NarrativeDraftStore(context.applicationContext).load() }
    // Navigation state uses remember, not rememberSaveable, so mode and step positions go back to
    // their start values when the activity is recreated.
    var mode by remember { mutableIntStateOf(HUB) }
    var presStep by remember { mutableIntStateOf(0) }
    var invStep by remember { mutableIntStateOf(0) }
    // Seeded from the draft only on first composition. Returning to the hub resets only the step,
    // not the form, so answers survive leaving and re-entering the wizard.
    var presForm by remember {
        mutableStateOf(
            PreservationForm(
                creditorName = narrative.creditorName,
                debtorName = narrative.debtorName,
                amountYuan = narrative.amountYuan,
            ),
        )
    }
    // Only the debtor and amount are copied here. The investigation flow never shows or uses the
    // creditor.
    var invForm by remember {
        mutableStateOf(
            InvestigationForm(
                debtorName = narrative.debtorName,
                amountYuan = narrative.amountYuan,
            ),
        )
    }
    // Stays null outside RESULT. Both wizards assign it before switching mode, so ResultPane
    // always finds a value.
    var result by remember { mutableStateOf<ActionChecklist?>(null) }
    val title = when (mode) {
        PRES -> "财产保全"
        INV -> "调查令/取证"
        RESULT -> "可执行清单"
        else -> "律师协作"
    }

    // Each back press undoes one level. For example, preservation at step 3 goes to step 2, and at
    // step 0 it returns to the hub. Leaving RESULT also clears both step counters, so reopening a
    // wizard starts at its first question while the entered answers stay. Only the hub passes back
    // to the caller.
    fun goBack() {
        when {
            mode == HUB -> onBack()
            mode == RESULT -> { mode = HUB; result = null; presStep = 0; invStep = 0 }
            mode == PRES && presStep == 0 -> mode = HUB
            mode == PRES -> presStep--
            mode == INV && invStep == 0 -> mode = HUB
            mode == INV -> invStep--
        }
    }

    // Intercepts every system back while this screen is composed, so the gesture follows the same
    // chain as the top button instead of closing the screen directly.
    BackHandler { goBack() }

    Column(
        Modifier
            .fillMaxSize()
            .background(khqColors.background)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { goBack() }) { backIcon() }
            Text(title, color = khqColors.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }

        // Every pane gets weight(1f) so it fills the height left below the header row, letting the
        // wizard Scaffolds pin their buttons to the bottom.
        when (mode) {
            HUB -> Hub(
                prefilled = narrative.creditorName.isNotBlank() || narrative.debtorName.isNotBlank(),
                onPreservation = {
                    mode = PRES
                    presStep = 0
                },
                onInvestigation = {
                    mode = INV
                    invStep = 0
                },
                modifier = Modifier.weight(1f),
            )

            PRES -> PreservationWizard(
                step = presStep,
                form = presForm,
                onChange = { presForm = it },
                onNext = {
                    if (presStep >= 4) {
                        result = LawyerFormGenerator.preservationChecklist(presForm)
                        mode = RESULT
                    } else {
                        presStep += 1
                    }
                },
                modifier = Modifier.weight(1f),
            )

            INV -> InvestigationWizard(
                step = invStep,
                form = invForm,
                onChange = { invForm = it },
                onNext = {
                    if (invStep >= 2) {
                        result = LawyerFormGenerator.investigationChecklist(invForm)
                        mode = RESULT
                    } else {
                        invStep += 1
                    }
                },
                modifier = Modifier.weight(1f),
            )

            // The null check only guards the type. With result set before mode, this branch always
            // has a checklist.
            RESULT -> result?.let { checklist ->
                ResultPane(
                    checklist = checklist,
                    onCopy = {
                        copyText(context, checklist.draftBody)
                        Toast.makeText(context, "已复制清单草稿", Toast.LENGTH_SHORT).show()
                    },
                    onShare = { shareText(context, checklist.title, checklist.draftBody) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Static entry menu. It only reports taps upward, and the caller decides the mode and step.
 */
@Composable
private fun Hub(
    prefilled: Boolean,
    onPreservation: () -> Unit,
    onInvestigation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        Text("找律师时用", color = khqColors.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            "自己搞不定保全/调查令时，点选生成清单，复制发给律师。",
            color = khqColors.muted,
            fontSize = 16.sp,
            lineHeight = 24.sp,
        )
        // The hint depends only on the names. A draft holding just an amount shows no hint,
        // although that amount is still copied into both forms.
        if (prefilled) {
            Spacer(Modifier.height(8.dp))
            Text("已带入你在「写起诉材料」里填过的姓名和金额。", color = khqColors.brand, fontSize = 14.sp)
        }
        Spacer(Modifier.height(16.dp))
        EntryCard(
            title = "财产保全表单",
            subtitle = "怕对方转移存款/车辆时用（先算清是否划算）",
            onClick = onPreservation,
        )
        EntryCard(
            title = "调查令/取证表单",
            subtitle = "查流水、地址、单位时用",
            onClick = onInvestigation,
        )
        Text("网上立案、先行调解指引见首页「网上立案辅助」（人民法院在线服务全国版）。", color = khqColors.muted, fontSize = 14.sp, lineHeight = 20.sp, modifier = Modifier.padding(bottom = 8.dp))
        Spacer(Modifier.height(12.dp))
        Text("【说明】生成为点选清单与草稿，非正式律师文书；是否申请由律师与法院判断。", color = khqColors.alert, fontSize = 13.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * The bottom padding comes before background and clickable, so the 12dp gap below the card is
 * neither drawn nor tappable. The inner 18dp padding comes after, so the whole visible card
 * responds to taps.
 */
@Composable
private fun EntryCard(title: String, subtitle: String, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .background(khqColors.surface, RoundedCornerShape(14.dp))
            .border(1.dp, khqColors.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(18.dp),
    ) {
        Text(title, color = khqColors.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = khqColors.muted, fontSize = 15.sp)
        Spacer(Modifier.height(8.dp))
        Text("开始填写 →", color = khqColors.brand, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Stateless. The caller owns the step and form, and every tap returns a new form through onChange.
 * Steps 0, 2, 3 and 4 are single choice and store the option text itself, while step 1 is
 * multi-select.
 */
@Composable
private fun PreservationWizard(
    step: Int,
    form: PreservationForm,
    onChange: (PreservationForm) -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The else branch covers step 4 and any larger value, matching the caller's `>= 4` test for
    // the last step.
    val (question, hint) = when (step) {
        0 -> "什么时候申请保全？" to "小额案常见：起诉同时或诉前。"
        1 -> "想冻对方什么？" to "可多选，知道啥点啥。"
        2 -> "财产线索清楚吗？" to "越清楚，律师越好办。"
        3 -> "担保准备得怎样？" to "保全一般要担保。"
        else -> "急不急？" to "若可能马上转走存款，选紧急。"
    }
    Scaffold(
        modifier = modifier,
        containerColor = khqColors.background,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                PrimaryBtn(if (step >= 4) "生成保全清单" else "下一步", onNext)
            }
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            // Displays one-based progress. For example, step 0 shows "1/5" and step 4 shows "5/5".
            Text("${step + 1}/5", color = khqColors.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(question, color = khqColors.ink, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp)
            Spacer(Modifier.height(6.dp))
            Text(hint, color = khqColors.muted, fontSize = 15.sp)
            Spacer(Modifier.height(16.dp))
            when (step) {
                // Selection is decided by string equality with the stored field, so a stored value
                // must match the label text exactly to appear checked. Tapping the selected option
                // again re-stores the same text and does not clear it.
                0 -> listOf("起诉同时（诉中）", "还没起诉（诉前）", "先问律师再定").forEach { opt ->
                    Chip(opt, form.timing == opt) { onChange(form.copy(timing = opt)) }
                }
                1 -> listOf("银行卡存款", "微信/支付宝", "车辆", "工资收入", "还不清楚").forEach { opt ->
                    val on = form.targetTypes.contains(opt)
                    Chip(opt, on) {
                        // Works on a new mutable copy and passes it up inside a new form, leaving
                        // the current form's set untouched. For example, {"车辆"} becomes {} when 车辆
                        // is tapped, or {"车辆","微信/支付宝"} when 微信/支付宝 is tapped. "还不清楚" is not
                        // exclusive with the others.
                        val next = form.targetTypes.toMutableSet()
                        if (on) next.remove(opt) else next.add(opt)
                        onChange(form.copy(targetTypes = next))
                    }
                }
                2 -> listOf("知道账号或地址", "只知道大概", "完全不清楚").forEach { opt ->
                    Chip(opt, form.knownClue == opt) { onChange(form.copy(knownClue = opt)) }
                }
                3 -> listOf("自己能提供担保", "找亲友或担保公司", "暂时提供不了").forEach { opt ->
                    Chip(opt, form.canProvideGuarantee == opt) { onChange(form.copy(canProvideGuarantee = opt)) }
                }
                else -> listOf("怕对方马上转移", "一般，不特别急").forEach { opt ->
                    Chip(opt, form.urgency == opt) { onChange(form.copy(urgency = opt)) }
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Three steps: independent yes/no needs, a single-choice question about self-collection, and a
 * read-only confirmation of case details that cannot be edited here. The caller's `>= 2` test
 * decides when Next generates.
 */
@Composable
private fun InvestigationWizard(
    step: Int,
    form: InvestigationForm,
    onChange: (InvestigationForm) -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val (question, hint) = when (step) {
        0 -> "你想查什么？" to "可多选，服务小额取证常见项。"
        1 -> "自己去查过吗？" to "已失败再申请调查令更有说服力。"
        else -> "确认案件对象" to "已尽量带入起诉草稿；没有可直接生成。"
    }
    Scaffold(
        modifier = modifier,
        containerColor = khqColors.background,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                PrimaryBtn(if (step >= 2) "生成取证清单" else "下一步", onNext)
            }
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text("${step + 1}/3", color = khqColors.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(question, color = khqColors.ink, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp)
            Spacer(Modifier.height(6.dp))
            Text(hint, color = khqColors.muted, fontSize = 15.sp)
            Spacer(Modifier.height(16.dp))
            when (step) {
                0 -> {
                    // Each chip flips only its own flag. Any mix, including none at all, is
                    // allowed, and Next is never blocked.
                    Chip("银行流水", form.needBankFlow) { onChange(form.copy(needBankFlow = !form.needBankFlow)) }
                    Chip("微信支付记录", form.needWechatPay) { onChange(form.copy(needWechatPay = !form.needWechatPay)) }
                    Chip("户籍/送达地址", form.needHukouAddress) { onChange(form.copy(needHukouAddress = !form.needHukouAddress)) }
                    Chip("工作单位", form.needEmployer) { onChange(form.copy(needEmployer = !form.needEmployer)) }
                }
                1 -> listOf("已自行调取失败", "还不方便自己去查", "还没试过").forEach { opt ->
                    Chip(opt, form.selfTried == opt) { onChange(form.copy(selfTried = opt)) }
                }
                else -> {
                    // The placeholders are for display only. Blank values stay blank in the form
                    // passed to the generator.
                    Text(
                        "债务人：${form.debtorName.ifBlank { "（未填，可在写起诉材料里先填）" }}\n" +
                            "金额：${form.amountYuan.ifBlank { "（未填）" }} 元",
                        color = khqColors.ink,
                        fontSize = 17.sp,
                        lineHeight = 26.sp,
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Shows the items, the risk notes and the draft body in one scrolling column. Copy and share sit
 * in the Scaffold bottom bar, so they stay visible however long the checklist is.
 */
@Composable
private fun ResultPane(
    checklist: ActionChecklist,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        containerColor = khqColors.background,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                PrimaryBtn("复制给律师", onCopy)
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onShare, modifier = Modifier.fillMaxWidth()) { Text("分享清单", fontSize = 16.sp) }
            }
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(checklist.title, color = khqColors.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Text("你要做的事", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            checklist.items.forEach { item ->
                Text("· $item", color = khqColors.ink, fontSize = 16.sp, lineHeight = 24.sp, modifier = Modifier.padding(bottom = 6.dp))
            }
            Spacer(Modifier.height(12.dp))
            Text("风险提示", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            checklist.riskNotes.forEach { note ->
                Text("· $note", color = khqColors.muted, fontSize = 14.sp, lineHeight = 20.sp, modifier = Modifier.padding(top = 4.dp))
            }
            Spacer(Modifier.height(12.dp))
            Text("草稿正文", color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(checklist.draftBody, color = khqColors.ink, fontSize = 14.sp, lineHeight = 22.sp)
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Selection is shown four ways at once: a brand tint, a brand border, a check-mark prefix and bold
 * text. A minimum height of 56dp keeps each option a large tap target. Clickable sits before the
 * inner padding, so the padded area is tappable too.
 */
@Composable
internal fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) khqColors.brand.copy(alpha = 0.14f) else khqColors.surface
    val border = if (selected) khqColors.brand else khqColors.line
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .heightIn(min = 56.dp)
            .background(bg, RoundedCornerShape(14.dp))
            .border(2.dp, border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            if (selected) "✓  $label" else label,
            color = if (selected) khqColors.brand else khqColors.ink,
            fontSize = 17.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * A full-width, fixed 56dp button in brand colours, used for every wizard's Next or Generate
 * action and for Copy.
 */
@Composable
internal fun PrimaryBtn(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = khqColors.brand, contentColor = khqColors.onBrand),
    ) {
        Text(text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Replaces the system clipboard with a plain-text clip labelled "khq-lawyer". The cast assumes the
 * clipboard service is present.
 */
private fun copyText(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("khq-lawyer", text))
}

/**
 * Sends a plain-text ACTION_SEND through a system chooser that uses the checklist title as both
 * the chooser heading and the mail subject.
 */
private fun shareText(context: Context, subject: String, body: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
    }
    context.startActivity(Intent.createChooser(send, subject))
}
