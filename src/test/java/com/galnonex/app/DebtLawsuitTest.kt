/*
 * Holds two tests of the debt-lawsuit wizard. The first types a known persona through every step
 * and checks that the saved draft equals it. It compares the insight and audit screens with
 * CaseAnalyzer and GodViewAuditor run on that draft, then exports a PDF and checks its bytes and
 * share URI. The second resumes a seeded draft with paywall flags on. It checks that export is
 * blocked until a document credit exists and spends it, and that clearing resets the draft.
 * Expected values come from the domain classes, so the tests follow rule changes.
 */
package com.galnonex.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.galnonex.app.data.NarrativeDraftStore
import com.galnonex.app.data.SessionStore
import com.galnonex.app.data.TestPersonas
import com.galnonex.app.domain.CaseAnalyzer
import com.galnonex.app.domain.DebtNarrative
import com.galnonex.app.domain.GodViewAuditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebtLawsuitTest {
    @get:Rule(order = 0) val env = StubEnv()
    @get:Rule(order = 1) val rule = appRule()

    /**
     * Exports are expected here; the share URI's segments "pdfs" and the file name must map back
     * to this directory.
     */
    private val pdfDir get() = File(env.ctx.cacheDir, "pdfs")

    /**
     * Scrolls first because fields sit in scrolling columns; waitForIdle lets the typed state
     * settle before the next tap.
     */
    private fun type(label: String, text: String) {
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
        rule.waitForIdle()
    }

    @Test
    fun fillsTheWizardAndExportsTheFiveDocuments() {
        val p = TestPersonas.byId("strong_recent")!!.narrative
        rule.tap("写起诉材料")
        rule.tap("开始填写")
        type("你的姓名", p.creditorName); type("你的联系电话", p.creditorIdOrContact); rule.tap("下一步")
        type("你的身份证号", p.creditorIdNumber)
        // Nothing else was typed on this step, so gender and birth date must be filled from the ID
        // number just entered.
        rule.node("✓  女").assertExists()
        rule.onNode(hasSetTextAction() and hasText("1985年3月15日")).assertExists()
        rule.tap("下一步")
        type("对方姓名", p.debtorName); type("对方电话", p.debtorContact); rule.tap("下一步")
        type("对方身份证号", p.debtorIdNumber); rule.tap("下一步")
        // 60000 brings up the small-debt notice. The chip tap then sets the amount that the later
        // equality with p depends on.
        type("其他金额（元）", "60000"); rule.tap("下一步")
        rule.node("本产品聚焦小额债务", substring = true).assertExists()
        rule.tap("¥3万"); rule.tap("下一步")
        rule.waitForText("利息和其他约定"); rule.tap("下一步")
        type("借款日期", p.loanDate); type("约定还款日期", p.agreedRepayDate); rule.tap("下一步")
        rule.tap("借条/借据"); rule.tap("转账记录"); rule.tap("聊天/短信记录"); rule.tap("下一步")
        type("借款经过", p.story); type("催讨经过", p.demandAttempts); rule.tap("下一步")
        type("对方送达地址", p.deliveryAddress); type("对方住址", p.debtorAddress); rule.tap("看规则洞察")

        val saved = NarrativeDraftStore(env.ctx).load()
        // Data-class equality: every typed field must survive the save and load.
        assertEquals(p, saved)
        val insight = CaseAnalyzer.analyze(saved)
        rule.node("风险：${CaseAnalyzer.riskLabel(insight.riskLevel)}").assertExists()
        rule.node("证据分 ${insight.evidenceScore}/100").assertExists()

        rule.tap("生成立案文书")
        listOf("民事起诉状（民间借贷·要素式）", "材料清单及证据目录（要素填空）", "被告送达地址线索书（要素填空）", "诚信诉讼承诺书（当事人版）", "律师函（协作草稿）")
            .forEach { rule.node(it).assertExists() }
        rule.node("姓名：王大姐", substring = true).assertExists()

        rule.tap("导出 PDF")
        // The export finishes off the UI thread, so settle keeps the looper running for up to 20 s
        // until the toast shows.
        rule.settle(20_000) { latestToast() == "已导出 PDF" }
        val pdf = pdfDir.listFiles()!!.single()
        // ISO-8859-1 maps each byte to one char, so the first four bytes must be the PDF
        // signature.
        assertEquals("%PDF", pdf.readBytes().copyOf(4).toString(Charsets.ISO_8859_1))
        rule.tap("分享 PDF")
        @Suppress("DEPRECATION")
        val uri = nextStarted(env.ctx)!!.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals("com.galnonex.app.fileprovider", uri!!.authority)
        assertEquals(listOf("pdfs", pdf.name), uri.pathSegments)
        rule.tap("打印")

        rule.tap("下一步：规则审计")
        GodViewAuditor.audit(saved, insight).forEach { rule.node("[${it.severity}] ${it.title}").assertExists() }
        // Two backs go from the audit to the documents and then to the insight screen.
        rule.back()
        rule.back()
        rule.waitForText("规则洞察")
    }

    @Test
    fun startOffersTheDraftAndThePaywallGatesTheExport() {
        NarrativeDraftStore(env.ctx).save(TestPersonas.byId("weak_evidence")!!.narrative)
        SessionStore.saveFlags(env.ctx, paywallDocs = true, paywallAi = true)
        rule.tap("写起诉材料")
        rule.node("上次草稿：周阿姨 → 孙伟，20000 元").assertExists()
        rule.tap("继续上次草稿")
        // No field is typed on these steps, so each one must accept the resumed values for nine
        // taps to reach the insight button.
        repeat(9) { rule.tap("下一步") }
        rule.tap("看规则洞察")
        rule.tap("生成立案文书")
        rule.tap("导出 PDF")
        rule.waitForText("解锁文书 PDF 导出")
        // isNullOrEmpty also covers a cache directory that was never created.
        assertTrue(pdfDir.listFiles().isNullOrEmpty())
        rule.tap("以后再说")
        // with a credit the export goes through and spends it
        SessionStore.updateEntitlement(env.ctx, 1, 0, "")
        rule.tap("导出 PDF")
        rule.settle { latestToast() == "已导出 PDF" }
        assertEquals(1, pdfDir.listFiles()!!.size)
        assertEquals(0, SessionStore.docsCredits(env.ctx))

        repeat(12) { rule.back() }
        rule.tap("清空草稿，重新填写")
        // Clearing must leave the store returning the default empty narrative.
        assertEquals(DebtNarrative(), NarrativeDraftStore(env.ctx).load())
        rule.onNodeWithText("开始填写").assertExists()
    }
}
