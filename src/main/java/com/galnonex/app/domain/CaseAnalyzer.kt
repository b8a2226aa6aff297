/*
 * Turns a DebtNarrative into a CaseInsight using fixed local rules. It parses the amount and loan
 * date, and measures the elapsed years against a 3-year limitation line. It also lists missing
 * materials and sums an evidence score, then derives a risk level from that score and the
 * limitation result. analyze is the entry point: parseDate serves it, and riskLabel maps the
 * resulting level to display text. No state is kept between calls apart from the constant format
 * list.
 */
package com.galnonex.app.domain

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

/**
 * 本地规则引擎：估算诉讼时效风险、材料完备度、策略提示（非法律意见）。
 */
object CaseAnalyzer {

    /**
     * Tried in order and the first successful parse wins, so "2021-03-05" matches ISO and
     * "2021/3/5" matches the second pattern.
     */
    private val dateFormats = listOf(
        DateTimeFormatter.ISO_LOCAL_DATE,
        DateTimeFormatter.ofPattern("yyyy/M/d"),
        DateTimeFormatter.ofPattern("yyyy年M月d日"),
        DateTimeFormatter.ofPattern("yyyy.M.d")
    )

    fun analyze(n: DebtNarrative): CaseInsight {
        // Commas are stripped, so "12,000" gives 12000.0, while blank or unparsable input silently
        // becomes 0.0.
        val amount = n.amountYuan.trim().replace(",", "").toDoubleOrNull() ?: 0.0
        val loanDate = parseDate(n.loanDate)
        val years = loanDate?.let {
            // Dividing days by 365.25 averages out leap years, so 1096 days gives about 3.0; a
            // future date yields negative years and falls to the else message.
            ChronoUnit.DAYS.between(it, LocalDate.now()) / 365.25
        }

        val limitationRisk = years != null && years >= 3.0
        val limitationMessage = when {
            loanDate == null -> "未填写清晰借款日期，无法自动判断诉讼时效，请补充 yyyy-MM-dd。"
            limitationRisk -> "借款距今约 ${"%.1f".format(years)} 年，已超过 3 年普通诉讼时效风险线，请立即核对是否存在催讨中断/重新确认债权等情形。"
            // Reached only when below 3.0, because limitationRisk is tested first.
            years != null && years >= 2.5 -> "借款距今约 ${"%.1f".format(years)} 年，诉讼时效临近，建议尽快固定催讨证据或启动起诉。"
            else -> "按已填日期粗判，暂未触发 3 年时效风险线（最终以律师审查为准）。"
        }

        val missing = mutableListOf<String>()
        if (!n.hasIou) missing.add("借条/借据或借款合同")
        if (!n.hasTransferRecord) missing.add("转账流水或支付凭证")
        if (!n.hasChatRecord) missing.add("催收/确认债务的聊天或短信记录")
        if (n.debtorContact.isBlank()) missing.add("债务人有效联系方式")
        if (n.deliveryAddress.isBlank()) missing.add("送达地址确认信息")
        if (n.story.isBlank()) missing.add("借款事实经过自述")
        if (n.demandAttempts.isBlank()) missing.add("催讨经过说明")

        // The weights add up to exactly 100, so coerceIn never clips; an IOU plus a transfer
        // record alone scores 56.
        val score = listOf(
            n.hasIou to 28,
            n.hasTransferRecord to 28,
            n.hasChatRecord to 18,
            n.hasWitness to 8,
            n.story.isNotBlank() to 10,
            n.demandAttempts.isNotBlank() to 8
        ).sumOf { (ok, pts) -> if (ok) pts else 0 }.coerceIn(0, 100)

        // Limitation risk overrides the score, and a score of 56 with two missing items gives
        // MEDIUM, not LOW, since 56 is below 65.
        val riskLevel = when {
            limitationRisk && score < 50 -> RiskLevel.CRITICAL
            limitationRisk -> RiskLevel.HIGH
            score >= 65 && missing.size < 3 -> RiskLevel.LOW
            score >= 40 -> RiskLevel.MEDIUM
            else -> RiskLevel.HIGH
        }

        val court = n.courtHint.ifBlank {
            "建议优先考虑被告住所地或合同履行地人民法院（请按实际管辖规则确认）"
        }

        val tips = buildList {
            add("本页结论由本地规则引擎生成，不构成法律意见，立案前请律师复核。")
            if (limitationRisk) {
                add("时效风险优先：核对催讨记录、还款承诺、对账确认等可能中断时效的材料。")
            }
            if (!n.hasIou && n.hasTransferRecord) {
                add("无借条但有转账时，请在自述中写清借款合意与用途，强化民间借贷举证。")
            }
            if (n.hasChatRecord) {
                add("聊天记录请保留原始载体，导出时注意完整对话上下文与时间戳。")
            }
            if (missing.isNotEmpty()) {
                add("当前缺失 ${missing.size} 项关键材料，可边补证边生成文书草稿。")
            }
            add("可同步考虑：律师函催收、诉前保全（需担保）、调查令取证等路径。")
        }

        return CaseInsight(
            creditorName = n.creditorName.ifBlank { "（未填写债权人）" },
            debtorName = n.debtorName.ifBlank { "（未填写债务人）" },
            amountYuan = amount,
            loanDateText = n.loanDate.ifBlank { "未填写" },
            yearsSinceLoan = years,
            limitationRisk = limitationRisk,
            limitationMessage = limitationMessage,
            riskLevel = riskLevel,
            missingMaterials = missing,
            suggestedCourt = court,
            strategyTips = tips,
            evidenceScore = score
        )
    }

    /**
     * Returns null for blank or unmatched text, which analyze reports as an unclear date.
     */
    private fun parseDate(raw: String): LocalDate? {
        val text = raw.trim()
        if (text.isEmpty()) return null
        for (fmt in dateFormats) {
            try {
                return LocalDate.parse(text, fmt)
            } catch (_: DateTimeParseException) {
                // try next
            }
        }
        return null
    }

    fun riskLabel(level: RiskLevel): String = when (level) {
        RiskLevel.LOW -> "较低"
        RiskLevel.MEDIUM -> "中等"
        RiskLevel.HIGH -> "较高"
        RiskLevel.CRITICAL -> "紧急"
    }
}
