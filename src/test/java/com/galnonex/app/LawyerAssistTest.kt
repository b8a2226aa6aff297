/*
 * Seeds a draft and runs the preservation wizard and the investigation wizard. Each expected
 * checklist is built by LawyerFormGenerator from the same answers, and the copied and shared text
 * must equal its draftBody exactly.
 */
package com.galnonex.app

import android.content.Intent
import com.galnonex.app.data.NarrativeDraftStore
import com.galnonex.app.domain.DebtNarrative
import com.galnonex.app.domain.InvestigationForm
import com.galnonex.app.domain.LawyerFormGenerator
import com.galnonex.app.domain.PreservationForm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LawyerAssistTest {
    @get:Rule(order = 0) val env = StubEnv()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun bothWizardsEndInAChecklistForTheLawyer() {
        // Only names and amount are seeded; the screen must say they were carried over, and the
        // expected forms reuse them.
        NarrativeDraftStore(env.ctx).save(DebtNarrative(creditorName = "王大姐", debtorName = "刘强", amountYuan = "30000"))
        rule.tap("找律师时用")
        rule.node("已带入你在「写起诉材料」里填过的姓名和金额。").assertExists()

        rule.tap("财产保全表单")
        rule.tap("还没起诉（诉前）"); rule.tap("下一步")
        rule.tap("银行卡存款"); rule.tap("车辆"); rule.tap("下一步")
        // Back returns to the asset step with both picks kept, so tapping next again keeps the
        // answers.
        rule.back()
        rule.node("✓  车辆").assertExists()
        rule.tap("下一步")
        rule.tap("知道账号或地址"); rule.tap("下一步")
        rule.tap("自己能提供担保"); rule.tap("下一步")
        rule.tap("怕对方马上转移"); rule.tap("生成保全清单")
        val pres = LawyerFormGenerator.preservationChecklist(
            PreservationForm("还没起诉（诉前）", setOf("银行卡存款", "车辆"), "知道账号或地址", "自己能提供担保", "怕对方马上转移", "王大姐", "刘强", "30000"),
        )
        rule.node(pres.title).assertExists()
        // items[4] needs the checklist to hold at least five items.
        rule.node("· ${pres.items[4]}").assertExists()
        rule.tap("复制给律师")
        assertEquals(pres.draftBody, clipText(env.ctx))
        rule.tap("分享清单")
        assertEquals(pres.draftBody, nextStarted(env.ctx)!!.chosen().getStringExtra(Intent.EXTRA_TEXT))
        rule.back()

        rule.tap("调查令/取证表单")
        rule.tap("银行流水"); rule.tap("下一步")
        rule.tap("已自行调取失败"); rule.tap("下一步")
        rule.node("债务人：刘强", substring = true).assertExists()
        rule.tap("生成取证清单")
        // Tapping the bank-statement option corresponds to needBankFlow = true.
        val inv = LawyerFormGenerator.investigationChecklist(InvestigationForm("刘强", "30000", needBankFlow = true, selfTried = "已自行调取失败"))
        rule.tap("复制给律师")
        assertEquals(inv.draftBody, clipText(env.ctx))
    }
}
