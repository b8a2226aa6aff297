/*
 * Pins the small-debt rules with fixed personas from TestPersonas. It covers CaseAnalyzer's
 * limitation check, evidence score and risk level, and the five-document package DocumentGenerator
 * builds from a narrative and its analysis. It also covers the P0/P1/P2 issues GodViewAuditor
 * raises, gender and birth date read from ID numbers, and SmallDebt's amount bounds and labels.
 * Dates are built from LocalDate.now(), so the limitation and overdue cases hold whenever the
 * suite runs.
 */
package com.galnonex.app.domain

import com.galnonex.app.data.TestPersonas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/** The rules 写起诉材料 rests on: CaseAnalyzer, DocumentGenerator, GodViewAuditor, IdCardUtil, SmallDebt. */
class DebtRulesTest {
    /**
     * Three personas: a recent, well-evidenced loan, one past the limitation window, and one with
     * thin evidence. The tests vary them with copy().
     */
    private val strong = TestPersonas.byId("strong_recent")!!.narrative
    private val old = TestPersonas.byId("limitation_risk")!!.narrative
    private val weak = TestPersonas.byId("weak_evidence")!!.narrative

    @Test
    fun caseAnalyzerLimitationDatesRiskAndScore() {
        val late = CaseAnalyzer.analyze(old)
        assertTrue(late.limitationRisk)
        assertTrue(late.limitationMessage.contains("已超过 3 年"))
        assertEquals(RiskLevel.HIGH, late.riskLevel)
        // Dropping the transfer record and the story raises an already late case from HIGH to
        // CRITICAL.
        assertEquals(RiskLevel.CRITICAL, CaseAnalyzer.analyze(old.copy(hasTransferRecord = false, story = "")).riskLevel)

        val fresh = CaseAnalyzer.analyze(strong)
        assertFalse(fresh.limitationRisk)
        // The expected score is the sum of five weights, 92 in all, for the strong persona.
        assertEquals(28 + 28 + 18 + 10 + 8, fresh.evidenceScore)
        assertEquals(RiskLevel.LOW, fresh.riskLevel)
        assertEquals(RiskLevel.MEDIUM, CaseAnalyzer.analyze(weak).riskLevel)
        // A narrative with nothing but a chat record, and no date or amount, is rated HIGH.
        assertEquals(RiskLevel.HIGH, CaseAnalyzer.analyze(DebtNarrative(hasChatRecord = true)).riskLevel)

        // A date one year back keeps each case inside the limitation window. Only the parsing of
        // the slash, 年月日 and dot forms is under test.
        val d = LocalDate.now().minusYears(1)
        listOf("${d.year}/${d.monthValue}/${d.dayOfMonth}", "${d.year}年${d.monthValue}月${d.dayOfMonth}日", "${d.year}.${d.monthValue}.${d.dayOfMonth}")
            .forEach { assertNotNull(it, CaseAnalyzer.analyze(DebtNarrative(loanDate = it)).yearsSinceLoan) }
        val unparsed = CaseAnalyzer.analyze(DebtNarrative(loanDate = "去年春天"))
        assertNull(unparsed.yearsSinceLoan)
        assertTrue(unparsed.limitationMessage.startsWith("未填写清晰借款日期"))
        assertEquals("紧急", CaseAnalyzer.riskLabel(RiskLevel.CRITICAL))
    }

    @Test
    fun documentGeneratorFillsBalanceOverdueRepayMethodAndGender() {
        fun complaint(n: DebtNarrative) = DocumentGenerator.generatePackage(n, CaseAnalyzer.analyze(n)).first().body
        // Blank genders make DocumentGenerator read gender from the persona's ID numbers. 10000
        // borrowed less 3000 repaid leaves the 7000 balance checked below.
        val n = strong.copy(amountYuan = "10000", repaidPrincipalYuan = "3000", creditorGender = "", debtorGender = "")
        val body = complaint(n)
        val docs = DocumentGenerator.generatePackage(n, CaseAnalyzer.analyze(n))
        assertEquals(5, docs.size)
        assertTrue(body.contains("尚欠本金 7000 元"))
        // the amount in dispute and the demand follow the balance; the delivery address is the debtor's
        assertTrue(docs[1].body.contains("标的额：人民币 7000 元"))
        assertTrue(docs[4].body.contains("催告清偿借款人民币 7000 元"))
        // The text before the defendant heading describes the plaintiff, so the debtor's delivery
        // address must not appear there.
        assertFalse(body.substringBefore("被告（自然人）").contains(n.deliveryAddress))
        // Repaying 12000 on a 10000 loan gives a balance of 0, not -2000.
        assertTrue(complaint(n.copy(repaidPrincipalYuan = "12000")).contains("尚欠本金 0 元"))
        // gender from the ID numbers: creditor ...84(2)8 is even → 女, debtor ...12(3)4 is odd → 男
        assertTrue(body.contains("性别：男□    女☑"))
        assertTrue(body.contains("性别：男☑    女□"))
        assertTrue(body.contains("是否存在逾期还款\n是☑"))
        // A repay date a month ahead means the loan is not yet overdue.
        val notDue = complaint(n.copy(agreedRepayDate = LocalDate.now().plusMonths(1).toString()))
        assertTrue(notDue.contains("是□    否☑    逾期时间：无"))
        // Text containing 按月计息 ticks the monthly-interest box even though it also contains
        // 到期一次性还本付息. Text matching neither box goes under 其他, with the text itself.
        val monthly = complaint(n.copy(repayMethod = "到期一次性还本付息，按月计息"))
        assertTrue(monthly.contains("到期一次性还本付息□\n按月计息、到期一次性还本☑"))
        assertTrue(complaint(n.copy(repayMethod = "分三期还")).contains("其他：☑分三期还"))
    }

    @Test
    fun godViewAuditorGradesIssues() {
        val empty = GodViewAuditor.audit(DebtNarrative(), null)
        // An empty narrative yields exactly these four P0 issues in this order, besides P1 and P2
        // ones.
        assertEquals(listOf("缺少债权人姓名", "缺少债务人姓名", "金额无效", "零证据"), empty.filter { it.severity == "P0" }.map { it.title })
        assertTrue(empty.any { it.severity == "P1" && it.title == "未选借款时间" })
        assertTrue(empty.any { it.severity == "P2" && it.title == "无送达地址" })
        // A complete narrative yields a single OK entry rather than an empty list.
        assertEquals(listOf("OK"), GodViewAuditor.audit(strong, CaseAnalyzer.analyze(strong)).map { it.severity })
        val late = GodViewAuditor.audit(old, CaseAnalyzer.analyze(old))
        assertTrue(late.any { it.severity == "P0" && it.title == "诉讼时效红灯" })
        assertTrue(late.any { it.severity == "P2" && it.title == "无债务人电话" })
        assertTrue(GodViewAuditor.audit(weak, CaseAnalyzer.analyze(weak)).any { it.severity == "P1" && it.title == "缺借条仅有转账" })
    }

    @Test
    fun idCardAndAmountScope() {
        assertEquals("男", IdCardUtil.gender("510104199001011234"))
        // Surrounding spaces and a lowercase x check digit are accepted. The 17th digit here is 2,
        // which is even, so the result is 女. A 10-digit input gives an empty string.
        assertEquals("女", IdCardUtil.gender(" 44030519751212242x "))
        assertEquals("", IdCardUtil.gender("5101041990"))
        assertEquals("1990年5月7日", IdCardUtil.birthCn("110101199005071234"))
        assertTrue(IdCardUtil.looksLikeId("44030519751212242x"))
        // Two trailing letters fail the check, unlike a single x check digit.
        assertFalse(IdCardUtil.looksLikeId("4403051975121224XX"))

        assertEquals("请选择或填写有效金额", SmallDebt.scopeMessage(""))
        assertEquals("金额须大于 0", SmallDebt.scopeMessage("0"))
        assertTrue(SmallDebt.scopeMessage("50001")!!.startsWith("本产品聚焦小额债务"))
        // A thousands separator is accepted: 50,000 is in scope and gives null, while 50001 is
        // over the limit.
        assertNull(SmallDebt.scopeMessage("50,000"))
        // 500 stays ¥500. 2500 shows as ¥2千 with its fraction dropped, and 15000 shows as ¥1.5万.
        // The non-integer 1.5 stays ¥1.5.
        assertEquals(listOf("¥500", "¥2千", "¥1万", "¥1.5"), listOf("500", "2500", "15000", "1.5").map(SmallDebt::amountLabel))
    }
}
