/*
 * Renders a creditor's guide to filing a court case online as one Compose screen. The screen
 * switches between a hub and four panes using an integer mode held in remembered state. The hub's
 * cards set the mode. The register and filing guides share a step index, which they advance
 * through the step lists in CourtOnlineAssist. The mediation and materials panes are static and
 * return to the hub. The system back gesture and the top-bar back button both run one back
 * routine. Copy and share actions hand text to the clipboard or to a send-chooser intent.
 */
package com.galnonex.app.ui.assist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.domain.CourtOnlineAssist
import com.galnonex.app.ui.theme.khqColors

/**
 * Mode values held in `mode` in CreditorAssistScreen. The back handler treats any unknown value as
 * a route to HUB.
 */
private const val HUB = 0
private const val REG = 1
private const val FILE = 2
private const val MEDIATION = 3
private const val MATERIALS = 4

/**
 * Owns all navigation state, so leaving this composable resets the mode, the step and the
 * mediation choice. The child panes only receive values and callbacks.
 */
@Composable
fun CreditorAssistScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val mode = remember { mutableIntStateOf(HUB) }
    // One index serves both REG and FILE. Entering either from the hub resets it to 0, so a
    // previous walk through the other guide never leaks in.
    val step = remember { mutableIntStateOf(0) }
    // Starts empty, which matches neither mediation option, so nothing is marked until the user
    // picks. It survives moving between the hub and the mediation pane.
    val mediationChoice = remember { mutableStateOf("") }

    // Recomputed on every recomposition. Only REG and FILE read it; the other modes fall into the
    // register branch without using the value.
    val totalSteps = when (mode.intValue) {
        FILE -> CourtOnlineAssist.filingSteps.size
        else -> CourtOnlineAssist.registerSteps.size
    }

    // Moves one level up. In a guide it steps back one page, and on page 0 it leaves to the hub.
    // For example, FILE at step 2 goes to step 1, then 0, then HUB. Only the HUB mode calls
    // onBack, which exits the screen.
    fun navigateBack() {
        when (mode.intValue) {
            HUB -> onBack()
            REG, FILE -> {
                if (step.intValue == 0) mode.intValue = HUB else step.intValue--
            }
            MEDIATION, MATERIALS -> mode.intValue = HUB
            else -> mode.intValue = HUB
        }
    }

    val title = when (mode.intValue) {
        REG -> "注册小程序"
        FILE -> "网上立案步骤"
        MEDIATION -> "先行调解"
        MATERIALS -> "要交哪些材料"
        else -> "去法院网站立案"
    }

    // Intercepts the system back so it follows the same route as the top-bar button, instead of
    // leaving the whole screen from inside a pane.
    BackHandler(onBack = ::navigateBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(khqColors.background)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = ::navigateBack, content = CreditorAssistSingletons.backIcon)
            Text(
                text = title,
                color = khqColors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Each branch gets weight(1f) so the pane fills the height left under the title row, which
        // lets its Scaffold pin its bottom bar.
        when (mode.intValue) {
            HUB -> Hub(
                onCopyName = {
                    copy(context, CourtOnlineAssist.MINI_PROGRAM_NAME)
                    Toast.makeText(context, "已复制小程序名称，去微信搜索打开", Toast.LENGTH_SHORT).show()
                },
                onReg = {
                    mode.intValue = REG
                    step.intValue = 0
                },
                onFile = {
                    mode.intValue = FILE
                    step.intValue = 0
                },
                onMediation = { mode.intValue = MEDIATION },
                onMaterials = { mode.intValue = MATERIALS },
                onCopyAll = {
                    copy(context, CourtOnlineAssist.filingChecklistText())
                    Toast.makeText(context, "已复制完整辅助清单", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.weight(1f),
            )
            // The step index must stay in 0 until totalSteps minus 1 for the list lookup. onNext
            // only increments below the last index, and on the last it returns to HUB instead.
            // With four steps, index 3 shows "4/4", swaps the button label to the finish text and
            // then exits.
            REG -> StepGuide(
                progress = "${step.intValue + 1}/$totalSteps",
                step = CourtOnlineAssist.registerSteps[step.intValue],
                cta = if (step.intValue >= totalSteps - 1) "完成注册指引" else "下一步",
                onNext = {
                    if (step.intValue >= totalSteps - 1) mode.intValue = HUB else step.intValue++
                },
                modifier = Modifier.weight(1f),
            )
            // Same flow as the register guide, but over filingSteps. totalSteps is taken from the
            // filing list while mode is FILE.
            FILE -> StepGuide(
                progress = "${step.intValue + 1}/$totalSteps",
                step = CourtOnlineAssist.filingSteps[step.intValue],
                cta = if (step.intValue >= totalSteps - 1) "完成立案指引" else "下一步",
                onNext = {
                    if (step.intValue >= totalSteps - 1) mode.intValue = HUB else step.intValue++
                },
                modifier = Modifier.weight(1f),
            )
            // The pick only changes the highlighted chip. Pressing the bottom button returns to
            // the hub whatever was chosen.
            MEDIATION -> MediationPane(
                choice = mediationChoice.value,
                onPick = { mediationChoice.value = it },
                onDone = { mode.intValue = HUB },
                modifier = Modifier.weight(1f),
            )
            // The copied text puts a heading line before the bulleted items. For example, items A
            // and B give the heading, then "· A", then "· B". Sharing sends only the bullets, with
            // the heading used as the subject and chooser title.
            MATERIALS -> MaterialsPane(
                onCopy = {
                    copy(
                        context,
                        "民间借贷立案材料（小额）\n" +
                            CourtOnlineAssist.lendingMaterials.joinToString("\n") { "· $it" },
                    )
                    Toast.makeText(context, "已复制材料清单", Toast.LENGTH_SHORT).show()
                },
                onShare = {
                    share(
                        context,
                        "民间借贷材料清单",
                        CourtOnlineAssist.lendingMaterials.joinToString("\n") { "· $it" },
                    )
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The body scrolls under a Scaffold whose bottom bar keeps the copy-all button fixed. The four
 * cards are the only way into the other modes.
 */
@Composable
private fun Hub(
    onCopyName: () -> Unit,
    onReg: () -> Unit,
    onFile: () -> Unit,
    onMediation: () -> Unit,
    onMaterials: () -> Unit,
    onCopyAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Primary("复制完整辅助清单", onCopyAll)
            }
        },
        containerColor = khqColors.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                text = "去法院网站立案",
                color = khqColors.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "起诉材料准备好后，到微信小程序「人民法院在线服务」按下面步骤点。" +
                    "本页只教怎么点，不能替你提交。",
                color = khqColors.muted,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "以小程序实际页面为准；各地入口可能略有差异。",
                color = khqColors.muted,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(14.dp))
            Primary("复制小程序名：人民法院在线服务全国版", onCopyName)
            Spacer(Modifier.height(12.dp))
            Card("① 注册实名指引", "微信搜小程序 → 登录绑定 → 人脸签名", onReg)
            Card("② 在线立案步骤", "案由选「民间借贷纠纷」，按步点选", onFile)
            Card("③ 要不要先行调解", "小额（几百～5万）优先考虑调解", onMediation)
            Card("④ 民间借贷材料清单", "立案前对照勾一勾", onMaterials)
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Shows one GuideStep with a progress label. All paging decisions stay with the caller through cta
 * and onNext.
 */
@Composable
private fun StepGuide(
    progress: String,
    step: CourtOnlineAssist.GuideStep,
    cta: String,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Primary(cta, onNext)
            }
        },
        containerColor = khqColors.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .padding(horizontal = 20.dp)
                .semantics {
                    // Gives the column one accessibility description that joins title and detail,
                    // so a screen reader can announce the step as a whole.
                    contentDescription = "${step.title}。${step.detail}"
                },
        ) {
            Text(
                text = progress,
                color = khqColors.brand,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = step.title,
                color = khqColors.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 34.sp,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = step.detail,
                color = khqColors.muted,
                fontSize = 18.sp,
                lineHeight = 28.sp,
            )
        }
    }
}

/**
 * Draws one chip per fixed option and marks the one whose text equals `choice`. Tapping an already
 * chosen chip sets the same value again, so it cannot be cleared here.
 */
@Composable
private fun MediationPane(
    choice: String,
    onPick: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Primary("知道了", onDone)
            }
        },
        containerColor = khqColors.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                text = "立案时要不要同意先行调解？",
                color = khqColors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 32.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "小额债务常常先调解更划算。",
                color = khqColors.muted,
                fontSize = 16.sp,
            )
            Spacer(Modifier.height(14.dp))
            listOf("同意试试先行调解", "先不同意，直接走诉讼审查").forEach { option ->
                Chip(option, choice == option) { onPick(option) }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = "先行调解常见好处",
                color = khqColors.ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(6.dp))
            CourtOnlineAssist.mediationPros.forEach {
                Text(
                    text = "· $it",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = khqColors.muted,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                )
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * The list on screen is numbered from 1, unlike the bullet form used when copying or sharing. Both
 * are built from the same lendingMaterials list.
 */
@Composable
private fun MaterialsPane(
    onCopy: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                Primary("复制材料清单", onCopy)
                // The share action sits under the main copy button in the same bottom bar, full
                // width, so both stay visible while the list scrolls.
                TextButton(onClick = onShare, modifier = Modifier.fillMaxWidth(), content = CreditorAssistSingletons.shareText)
            }
        },
        containerColor = khqColors.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                text = "民间借贷立案材料（小额）",
                color = khqColors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "立案前逐项勾选。缺项不齐时法院可能不予接收。",
                color = khqColors.muted,
                fontSize = 15.sp,
            )
            Spacer(Modifier.height(12.dp))
            CourtOnlineAssist.lendingMaterials.forEachIndexed { index, item ->
                Text(
                    text = "${index + 1}. $item",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = khqColors.ink,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                )
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Modifier order matters here. The bottom padding comes first, so the gap between cards is outside
 * the background and is not clickable. clickable comes before the inner 16dp padding, so the whole
 * visible card responds to taps.
 */
@Composable
private fun Card(title: String, subtitle: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .background(khqColors.surface, RoundedCornerShape(14.dp))
            .border(1.dp, khqColors.line, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Text(
            text = title,
            color = khqColors.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = subtitle,
            color = khqColors.muted,
            fontSize = 14.sp,
        )
    }
}

/**
 * Selection changes four things together: a light brand-tinted background at 14% alpha, a brand
 * border, a check-mark prefix and bold brand-coloured text. Unselected chips use the surface and
 * line colours.
 */
@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) khqColors.brand.copy(alpha = 0.14f) else khqColors.surface
    val border = if (selected) khqColors.brand else khqColors.line
    Row(
        modifier = Modifier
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
            text = if (selected) "✓  $text" else text,
            color = if (selected) khqColors.brand else khqColors.ink,
            fontSize = 17.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * Shared full-width 56dp button in brand colours, used for every bottom-bar action and for the
 * hub's copy-name button.
 */
@Composable
private fun Primary(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = khqColors.brand,
            contentColor = khqColors.onBrand,
        ),
    ) {
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Replaces the primary clip with plain text labelled "khq-assist". The label is metadata only;
 * pasting yields just the text.
 */
private fun copy(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("khq-assist", text))
}

/**
 * Builds an ACTION_SEND plain-text intent carrying subject and body, then wraps it in a chooser
 * titled with the same string, so the user picks the target app each time.
 */
private fun share(context: Context, title: String, text: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(intent, title))
}
