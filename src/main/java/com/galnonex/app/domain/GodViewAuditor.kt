/*
 * Runs a fixed set of independent field checks over a DebtNarrative and an optional CaseInsight.
 * Each failed check adds one GodIssue graded P0, P1 or P2. Issues are returned in check order, not
 * sorted by severity.
 */
package com.galnonex.app.domain

/** 规则层：上天视角审计 */
object GodViewAuditor {

    /**
     * A null insight skips the limitation and evidence-score checks. The OK entry is added only
     * when nothing fired, so the list is never empty.
     */
    fun audit(n: DebtNarrative, insight: CaseInsight?): List<GodIssue> {
        val issues = mutableListOf<GodIssue>()
        if (n.creditorName.isBlank()) {
            issues.add(GodIssue("P0", "缺少债权人姓名", "无法生成有效起诉状抬头"))
        }
        if (n.debtorName.isBlank()) {
            issues.add(GodIssue("P0", "缺少债务人姓名", "被告栏为空，文书不可用"))
        }
        if (n.amountYuan.isBlank() || n.amountYuan.toDoubleOrNull() == null) {
            issues.add(GodIssue("P0", "金额无效", "金额未选或非数字，阻断立案材料"))
        }
        if (n.loanDate.isBlank()) {
            issues.add(GodIssue("P1", "未选借款时间", "无法判断诉讼时效"))
        }
        if (!n.hasIou && !n.hasTransferRecord && !n.hasChatRecord) {
            issues.add(GodIssue("P0", "零证据", "三项关键证据均未选，胜诉风险极高"))
        }
        if (!n.hasIou && n.hasTransferRecord) {
            issues.add(GodIssue("P1", "缺借条仅有转账", "需在事实经过中写清借款合意，否则易被抗辩为赠与"))
        }
        if (n.debtorContact.isBlank()) {
            issues.add(GodIssue("P2", "无债务人电话", "送达与催收不便，建议补填"))
        }
        if (n.deliveryAddress.isBlank()) {
            issues.add(GodIssue("P2", "无送达地址", "法院送达可能受阻"))
        }
        insight?.let {
            if (it.limitationRisk) {
                issues.add(GodIssue("P0", "诉讼时效红灯", it.limitationMessage))
            }
            // A score of 49 adds this P1; a score of 50 does not.
            if (it.evidenceScore < 50) {
                issues.add(GodIssue("P1", "证据分偏低", "当前规则估算 ${it.evidenceScore}/100，建议先补证"))
            }
        }
        if (n.story.isBlank()) {
            issues.add(GodIssue("P2", "事实经过为空", "文书事实段将过短，建议用一句话说明用途"))
        }
        if (issues.isEmpty()) {
            issues.add(GodIssue("OK", "主路径可通", "关键字段齐全，可进入文书生成；正式立案前仍须律师复核"))
        }
        return issues
    }
}
