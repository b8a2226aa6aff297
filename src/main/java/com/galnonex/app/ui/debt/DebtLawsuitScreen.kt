package com.galnonex.app.ui.debt

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.data.LegalPdfExporter
import com.galnonex.app.data.NarrativeDraftStore
import com.galnonex.app.data.PdfPrintHelper
import com.galnonex.app.domain.CaseAnalyzer
import com.galnonex.app.domain.DebtNarrative
import com.galnonex.app.domain.DocumentGenerator
import com.galnonex.app.domain.GodViewAuditor
import com.galnonex.app.domain.IdCardUtil
import com.galnonex.app.domain.SmallDebt
import com.galnonex.app.ui.lawyer.Chip
import com.galnonex.app.ui.lawyer.PrimaryBtn
import com.galnonex.app.ui.lawyer.backIcon
import com.galnonex.app.ui.paywall.PaywallSheet
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.launch
import java.io.File

/**
 * 写起诉材料：一步一屏（WizardStep.START … WizardStep.GOD）。草稿每次改动都经 NarrativeDraftStore 保存，
 * 离开再进来（以及「找律师时用」的预填）都能看到。
 */
@Composable
fun DebtLawsuitScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val store = remember { NarrativeDraftStore(context.applicationContext) }
    var draft by remember { mutableStateOf(store.load()) }
    var step by remember { mutableIntStateOf(WizardStep.START) }
    var amountError by remember { mutableStateOf<String?>(null) }
    var pdf by remember { mutableStateOf<File?>(null) }
    var busy by remember { mutableStateOf(false) }
    var showPaywall by remember { mutableStateOf(false) }

    fun update(n: DebtNarrative) {
        draft = n
        store.save(n)
    }

    fun next() {
        if (step == WizardStep.AMOUNT) {
            amountError = SmallDebt.scopeMessage(draft.amountYuan)
            if (amountError != null) return
        }
        if (step < WizardStep.GOD) step += 1 else onBack()
    }

    // Walks back one step; only START leaves the screen.
    fun goBack() {
        if (step == WizardStep.START) onBack() else step -= 1
    }
    BackHandler { goBack() }

    val title = when (step) {
        WizardStep.START -> "写起诉材料"
        WizardStep.CREDITOR, WizardStep.CREDITOR_ID -> "债权人（你）"
        WizardStep.DEBTOR, WizardStep.DEBTOR_ID -> "债务人（对方）"
        WizardStep.AMOUNT -> "借款金额"
        WizardStep.TERMS -> "利息与约定"
        WizardStep.WHEN -> "借款时间"
        WizardStep.EVIDENCE -> "手里的证据"
        WizardStep.DEMAND -> "事实与催讨"
        WizardStep.ADDRESS -> "送达与法院"
        WizardStep.INSIGHT -> "规则洞察"
        WizardStep.DOCS -> "立案文书"
        else -> "规则审计"
    }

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
        val n = draft
        val insight = CaseAnalyzer.analyze(n)
        when (step) {
            WizardStep.START -> {
                val hasDraft = n.creditorName.isNotBlank() || n.debtorName.isNotBlank() || n.amountYuan.isNotBlank()
                StepPage(
                    "把借钱的事实点选清楚",
                    "一步一屏，随时保存。最后生成起诉状等五份立案文书。",
                    if (hasDraft) "继续上次草稿" else "开始填写",
                    ::next,
                    Modifier.weight(1f),
                    extra = {
                        if (hasDraft) {
                            TextButton(
                                onClick = {
                                    store.clear()
                                    draft = store.load()
                                },
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text("清空草稿，重新填写", color = khqColors.muted) }
                        }
                    },
                ) {
                    if (hasDraft) {
                        Note("上次草稿：${n.creditorName.ifBlank { "（债权人）" }} → ${n.debtorName.ifBlank { "（债务人）" }}，${n.amountYuan.ifBlank { "（金额）" }} 元")
                    }
                    Note("内容仅供参考，非正式法律意见；立案前请核对。")
                }
            }
            WizardStep.CREDITOR -> StepPage("你叫什么？怎么联系你？", "起诉状的原告就是你。", "下一步", ::next, Modifier.weight(1f)) {
                Field("你的姓名", n.creditorName) { update(n.copy(creditorName = it)) }
                Field("你的联系电话", n.creditorIdOrContact) { update(n.copy(creditorIdOrContact = it)) }
            }
            WizardStep.CREDITOR_ID -> StepPage("你的身份信息", "填身份证号会自动带出性别和出生日期。", "下一步", ::next, Modifier.weight(1f)) {
                Person(
                    "你的身份证号", n.creditorIdNumber, n.creditorGender, n.creditorBirthDate, n.creditorEthnicity, n.creditorWorkplace, n.creditorPosition,
                ) { id, g, b, e, w, p ->
                    update(n.copy(creditorIdNumber = id, creditorGender = g, creditorBirthDate = b, creditorEthnicity = e, creditorWorkplace = w, creditorPosition = p))
                }
            }
            WizardStep.DEBTOR -> StepPage("欠你钱的是谁？", "知道多少填多少，联系方式有助于送达。", "下一步", ::next, Modifier.weight(1f)) {
                Field("对方姓名", n.debtorName) { update(n.copy(debtorName = it)) }
                Field("对方电话", n.debtorContact) { update(n.copy(debtorContact = it)) }
                Field("对方微信", n.debtorWechat) { update(n.copy(debtorWechat = it)) }
                Field("对方邮箱", n.debtorEmail) { update(n.copy(debtorEmail = it)) }
            }
            WizardStep.DEBTOR_ID -> StepPage("对方的身份信息", "不知道可以留空，立案前再补。", "下一步", ::next, Modifier.weight(1f)) {
                Person(
                    "对方身份证号", n.debtorIdNumber, n.debtorGender, n.debtorBirthDate, n.debtorEthnicity, n.debtorWorkplace, n.debtorPosition,
                ) { id, g, b, e, w, p ->
                    update(n.copy(debtorIdNumber = id, debtorGender = g, debtorBirthDate = b, debtorEthnicity = e, debtorWorkplace = w, debtorPosition = p))
                }
            }
            WizardStep.AMOUNT -> StepPage("借出去多少钱？", "本产品聚焦几百～5万元的小额债务。", "下一步", ::next, Modifier.weight(1f)) {
                SmallDebt.amountPresets.forEach { p ->
                    Chip(SmallDebt.amountLabel(p), n.amountYuan.trim() == p) {
                        amountError = null
                        update(n.copy(amountYuan = p))
                    }
                }
                Field("其他金额（元）", if (SmallDebt.isPresetAmount(n.amountYuan)) "" else n.amountYuan) {
                    amountError = null
                    update(n.copy(amountYuan = it))
                }
                amountError?.let { Text(it, color = khqColors.danger, fontSize = 15.sp, lineHeight = 22.sp) }
            }
            WizardStep.TERMS -> StepPage("利息和其他约定", "不确定的保持默认即可。", "下一步", ::next, Modifier.weight(1f)) {
                Chip("主张利息", n.claimInterest) { update(n.copy(claimInterest = !n.claimInterest)) }
                if (n.claimInterest) Field("利息计算方式", n.interestRateNote) { update(n.copy(interestRateNote = it)) }
                Field("还款方式", n.repayMethod) { update(n.copy(repayMethod = it)) }
                Field("已还本金（元）", n.repaidPrincipalYuan) { update(n.copy(repaidPrincipalYuan = it)) }
                Field("已还利息（元）", n.repaidInterestYuan) { update(n.copy(repaidInterestYuan = it)) }
                Chip("借条里约定了管辖法院", n.hasJurisdictionAgreement) { update(n.copy(hasJurisdictionAgreement = !n.hasJurisdictionAgreement)) }
                Chip("已申请诉前保全", n.hasPreservation) { update(n.copy(hasPreservation = !n.hasPreservation)) }
                Chip("愿意先行调解", n.wantMediationFirst) { update(n.copy(wantMediationFirst = !n.wantMediationFirst)) }
            }
            WizardStep.WHEN -> StepPage("什么时候借的？约定哪天还？", "格式如 2024-05-01、2024/5/1 或 2024年5月1日。", "下一步", ::next, Modifier.weight(1f)) {
                Field("借款日期", n.loanDate) { update(n.copy(loanDate = it)) }
                Field("约定还款日期", n.agreedRepayDate) { update(n.copy(agreedRepayDate = it)) }
            }
            WizardStep.EVIDENCE -> StepPage("你手里有哪些证据？", "可多选，有啥点啥。", "下一步", ::next, Modifier.weight(1f)) {
                Chip("借条/借据", n.hasIou) { update(n.copy(hasIou = !n.hasIou)) }
                Chip("转账记录", n.hasTransferRecord) { update(n.copy(hasTransferRecord = !n.hasTransferRecord)) }
                Chip("聊天/短信记录", n.hasChatRecord) { update(n.copy(hasChatRecord = !n.hasChatRecord)) }
                Chip("证人", n.hasWitness) { update(n.copy(hasWitness = !n.hasWitness)) }
            }
            WizardStep.DEMAND -> StepPage("借钱经过和催讨情况", "一两句话说清用途和经过即可。", "下一步", ::next, Modifier.weight(1f)) {
                Field("借款经过", n.story, singleLine = false) { update(n.copy(story = it)) }
                Field("催讨经过", n.demandAttempts, singleLine = false) { update(n.copy(demandAttempts = it)) }
            }
            WizardStep.ADDRESS -> StepPage("送达地址和法院", "法院按这些地址寄送文书。", "看规则洞察", ::next, Modifier.weight(1f)) {
                Field("对方送达地址", n.deliveryAddress) { update(n.copy(deliveryAddress = it)) }
                Field("对方住址", n.debtorAddress) { update(n.copy(debtorAddress = it)) }
                Field("打算去哪个法院（选填）", n.courtHint) { update(n.copy(courtHint = it)) }
            }
            WizardStep.INSIGHT -> StepPage("规则洞察", "本地规则估算，不是判决，也不是胜诉承诺。", "生成立案文书", ::next, Modifier.weight(1f)) {
                Heading("风险：${CaseAnalyzer.riskLabel(insight.riskLevel)}")
                Note(insight.limitationMessage)
                Heading("证据分 ${insight.evidenceScore}/100")
                if (insight.missingMaterials.isNotEmpty()) {
                    Heading("还缺的材料")
                    insight.missingMaterials.forEach { Note("· $it") }
                }
                Heading("建议法院")
                Note(insight.suggestedCourt)
                Heading("策略提示")
                insight.strategyTips.forEach { Note("· $it") }
            }
            WizardStep.DOCS -> {
                val docs = DocumentGenerator.generatePackage(n, insight)
                StepPage(
                    "五份立案文书",
                    "已按你的填写预填，立案前请逐项核对。",
                    if (busy) "导出中…" else "导出 PDF",
                    {
                        if (!busy) {
                            busy = true
                            scope.launch {
                                try {
                                    val check = EntitlementGate.checkDocsExport(context)
                                    if (!check.allowed) {
                                        showPaywall = true
                                    } else {
                                        pdf = LegalPdfExporter.exportPackage(context, docs)
                                        EntitlementGate.consumeDocs(context)
                                        Toast.makeText(context, "已导出 PDF", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    Toast.makeText(context, "导出失败：${e.message?.take(40)}", Toast.LENGTH_LONG).show()
                                } finally {
                                    busy = false
                                }
                            }
                        }
                    },
                    Modifier.weight(1f),
                    extra = {
                        pdf?.let { file ->
                            Row {
                                TextButton(onClick = { PdfPrintHelper.sharePdf(context, file) }, modifier = Modifier.weight(1f)) { Text("分享 PDF") }
                                TextButton(onClick = { PdfPrintHelper.printPdf(context, file) }, modifier = Modifier.weight(1f)) { Text("打印") }
                            }
                        }
                        TextButton(onClick = ::next, modifier = Modifier.fillMaxWidth()) { Text("下一步：规则审计") }
                    },
                ) {
                    docs.forEach { doc ->
                        Heading(doc.title)
                        Text(doc.body, color = khqColors.ink, fontSize = 14.sp, lineHeight = 22.sp)
                        Spacer(Modifier.height(12.dp))
                    }
                }
            }
            else -> StepPage("上天视角审计", "按规则检查草稿里的硬伤，P0 最要紧。", "完成", ::next, Modifier.weight(1f)) {
                GodViewAuditor.audit(n, insight).sortedBy { it.severity }.forEach { issue ->
                    Heading("[${issue.severity}] ${issue.title}")
                    Note(issue.detail)
                }
            }
        }
    }

    // Unlocking only closes the sheet; the user taps 导出 PDF again.
    if (showPaywall) {
        PaywallSheet(
            title = "解锁文书 PDF 导出",
            priceHint = "导出本案五份文书的 PDF，可分享、打印。",
            demoCodeHint = "内测码示例 KHQ-DEMO01",
            onUnlocked = { showPaywall = false },
            onDismiss = { showPaywall = false },
        )
    }
}

@Composable
private fun StepPage(
    question: String,
    hint: String,
    cta: String,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
    extra: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    Scaffold(
        modifier = modifier,
        containerColor = khqColors.background,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                PrimaryBtn(cta, onNext)
                extra()
            }
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(question, color = khqColors.ink, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp)
            Spacer(Modifier.height(6.dp))
            Text(hint, color = khqColors.muted, fontSize = 15.sp)
            Spacer(Modifier.height(16.dp))
            content()
            Spacer(Modifier.height(20.dp))
        }
    }
}

/** ID number, gender, birth date, ethnicity, workplace, position; an ID number that looks valid fills gender and birth date. */
@Composable
private fun Person(
    idLabel: String,
    id: String,
    gender: String,
    birth: String,
    ethnicity: String,
    workplace: String,
    position: String,
    onChange: (String, String, String, String, String, String) -> Unit,
) {
    Field(idLabel, id) {
        if (IdCardUtil.looksLikeId(it)) {
            onChange(it, IdCardUtil.gender(it), IdCardUtil.birthCn(it), ethnicity, workplace, position)
        } else {
            onChange(it, gender, birth, ethnicity, workplace, position)
        }
    }
    listOf("男", "女").forEach { g ->
        Chip(g, gender == g) { onChange(id, g, birth, ethnicity, workplace, position) }
    }
    Field("出生日期", birth) { onChange(id, gender, it, ethnicity, workplace, position) }
    Field("民族", ethnicity) { onChange(id, gender, birth, it, workplace, position) }
    Field("工作单位", workplace) { onChange(id, gender, birth, ethnicity, it, position) }
    Field("职务", position) { onChange(id, gender, birth, ethnicity, workplace, it) }
}

@Composable
private fun Field(label: String, value: String, singleLine: Boolean = true, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = singleLine,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
    )
}

@Composable
private fun Heading(text: String) {
    Text(text, color = khqColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
}

@Composable
private fun Note(text: String) {
    Text(text, color = khqColors.muted, fontSize = 15.sp, lineHeight = 22.sp, modifier = Modifier.padding(bottom = 4.dp))
}
