/*
 * Holds the result of CaseAnalyzer.analyze: placeholder-filled names and date text, numeric
 * amount, limitation outcome, risk level, missing materials and tips.
 */
package com.galnonex.app.domain

data class CaseInsight(
    val creditorName: String,
    val debtorName: String,
    val amountYuan: Double,
    val loanDateText: String,
    val yearsSinceLoan: Double?,
    val limitationRisk: Boolean,
    val limitationMessage: String,
    val riskLevel: RiskLevel,
    val missingMaterials: List<String>,
    val suggestedCourt: String,
    val strategyTips: List<String>,
    val evidenceScore: Int
)
