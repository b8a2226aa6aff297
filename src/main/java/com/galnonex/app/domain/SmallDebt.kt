/*
 * Defines the small-debt amount scope: preset amounts, compact labels and validation that accepts
 * only amounts above 0 and up to 50,000 yuan.
 */
package com.galnonex.app.domain

/** 本产品聚焦小额债务：金额上限（元）。 */
object SmallDebt {
    const val MAX_YUAN = 50_000

    /** 金额预设档位（元，字符串形式） */
    val amountPresets = listOf("500", "1000", "2000", "5000", "10000", "20000", "30000", "50000")

    /** 提示用金额下限（元） */
    const val MIN_HINT_YUAN = 500

    fun isPresetAmount(amountYuan: String): Boolean =
        amountYuan.trim() in amountPresets

    /** 紧凑展示：500 / 2千 / 1万 */
    fun amountLabel(yuan: String): String {
        // Decimal or non-numeric input is shown unformatted, e.g. "¥1500.5".
        val n = yuan.toIntOrNull() ?: return "¥$yuan"
        return when {
            n < 1000 -> "¥$n"
            // Integer division truncates: 2500 shows as ¥2千 and 15000 as ¥1万.
            n < 10_000 -> "¥${n / 1000}千"
            else -> "¥${n / 10_000}万"
        }
    }

    /** 金额是否在本产品适用范围内。非法输入返回 false。 */
    fun withinScope(amountYuan: String): Boolean {
        // Commas are stripped first, so "1,500" parses as 1500.0; zero, negatives and non-numbers
        // give false.
        val n = amountYuan.trim().replace(",", "").toDoubleOrNull() ?: return false
        return n > 0.0 && n <= MAX_YUAN
    }

    /** 用户侧说明。返回 null 表示通过校验。 */
    fun scopeMessage(amountYuan: String): String? {
        // Uses the same parsing and bounds as withinScope, but returns a message instead of false.
        val n = amountYuan.trim().replace(",", "").toDoubleOrNull()
            ?: return "请选择或填写有效金额"
        if (n <= 0.0) return "金额须大于 0"
        if (n > MAX_YUAN) {
            return "本产品聚焦小额债务（几百～5万元）。超过 5 万请咨询律师走常规途径。"
        }
        return null
    }
}
