/*
 * Turns the user's picked answers from two form types into an ActionChecklist that holds an
 * ordered step list, a plain-text draft and fixed risk notes. Each method builds its steps with
 * buildList and its draft with buildString, and both read the same form fields, with blank values
 * swapped for placeholder text. The object keeps no state, so its methods can be called in any
 * order.
 */
package com.galnonex.app.domain

/**
 * 点选完毕后：把 [PreservationForm]/[InvestigationForm] 转成「律师可直接用」的结构化清单 + 文书草稿。
 * 不调 AI、不替代律师起诉状。
 */
object LawyerFormGenerator {

    /**
     * Steps come in a fixed order: timing, target types, clue, guarantee, the optional urgency
     * step, then two fixed reminders. That gives six items, or seven when urgency applies.
     */
    fun preservationChecklist(f: PreservationForm): ActionChecklist {
        val steps = buildList {
            add("确认案件进度：${f.timing.ifBlank { "未选（建议诉前或起诉同时）" }}")
            if (f.targetTypes.isEmpty()) {
                add("勾选拟保全财产类型（银行卡/微信/支付宝/车辆等）")
            } else {
                add("拟保全财产类型：${f.targetTypes.joinToString("、")}")
            }
            // Options are matched as exact strings, so any other value, blank included, gets the
            // else advice. For example, knownClue "只知道大概" yields the suspicious-clues step.
            add(
                when (f.knownClue) {
                    "知道账号或地址" -> "整理已知财产线索（卡号后四位、开户行、微信号、车牌等）"
                    "只知道大概" -> "列出可疑线索（常住城市、工作单位、常用支付工具）供律师排查"
                    else -> "财产线索不足：优先做调查取证，再考虑保全"
                },
            )
            add(
                when (f.canProvideGuarantee) {
                    "自己能提供担保" -> "准备担保材料（现金/保函/保险担保询价）"
                    "找亲友或担保公司" -> "联系担保公司或亲友，问清小额案担保费率"
                    else -> "暂无担保：先咨询律师是否具备免担保/低担保可能（小额案较少）"
                },
            )
            // This is a substring check, so any urgency text that contains "转移" adds the step.
            if (f.urgency.contains("转移")) {
                add("情况紧急：尽快与律师沟通诉前保全窗口，避免对方转移存款")
            }
            add("携带：身份证、借条/转账、起诉状草稿、财产线索清单")
            add("小额提示：保全成本可能接近或高于部分债权，先算清担保费+申请费是否划算")
        }

        val draft = buildString {
            appendLine("【财产保全协作清单·草稿】")
            appendLine("申请人：${f.creditorName.ifBlank { "（债权人）" }}")
            appendLine("被申请人：${f.debtorName.ifBlank { "（债务人）" }}")
            appendLine("标的额：人民币 ${f.amountYuan.ifBlank { "（金额）" }} 元")
            appendLine("保全时机：${f.timing.ifBlank { "待定" }}")
            // An empty targetTypes joins to "", so ifBlank shows the placeholder instead.
            appendLine("财产类型：${f.targetTypes.joinToString("、").ifBlank { "待补充" }}")
            appendLine("线索情况：${f.knownClue.ifBlank { "待补充" }}")
            appendLine("担保准备：${f.canProvideGuarantee.ifBlank { "待补充" }}")
            appendLine("紧急程度：${f.urgency.ifBlank { "一般" }}")
            appendLine()
            appendLine("请律师协助：评估保全必要性、起草保全申请书、对接担保与法院材料。")
            appendLine("（本稿由「快还钱」根据用户点选生成，非正式法律文书。）")
        }

        return ActionChecklist(
            title = "财产保全 · 可执行清单",
            items = steps,
            draftBody = draft.trim(),
            riskNotes = listOf(
                "保全申请错误或担保不足可能被驳回；错误保全或有赔偿责任。",
                "小额债务务必先估算成本，避免「赢了官司亏了费用」。",
            ),
        )
    }

    fun investigationChecklist(f: InvestigationForm): ActionChecklist {
        // targets is built once and used by both the steps and the draft, so the two always list
        // the same items.
        val targets = buildList {
            if (f.needBankFlow) add("银行流水/开户信息")
            if (f.needWechatPay) add("微信支付/零钱相关信息")
            if (f.needHukouAddress) add("户籍与送达地址")
            if (f.needEmployer) add("工作单位与收入线索")
        }
        // There are five base steps; the needWechatPay and needBankFlow flags each add one more at
        // the end, so the list has five to seven items.
        val steps = buildList {
            add("取证目标：${targets.joinToString("、").ifBlank { "尚未勾选，请返回补充" }}")
            // A blank or unmatched selfTried gets the advice to retrieve records yourself first.
            add(
                when (f.selfTried) {
                    "已自行调取失败" -> "已穷尽自行取证：具备申请调查令/律师调查的典型前提"
                    "还不方便自己去查" -> "可先由律师函/起诉后，再向法院申请调查令"
                    else -> "建议先自行调取（网银、微信账单导出）；不行再申请调查令"
                },
            )
            add("准备材料：身份证、借条/转账、案件受理材料（若已立案）、调查事项清单")
            add("写清：需要向哪家银行/平台调什么期间的什么内容")
            add("小额提示：调查令一般需立案后由法院签发；诉前以律师持证调查为主")
            if (f.needWechatPay) add("微信相关：优先自行导出账单；平台数据多需法院/律师路径")
            if (f.needBankFlow) add("银行流水：尽量提供对方开户行或常用卡线索，提高准许率")
        }

        val draft = buildString {
            appendLine("【调查取证/调查令协作清单·草稿】")
            appendLine("债务人：${f.debtorName.ifBlank { "（债务人）" }}")
            appendLine("标的额：人民币 ${f.amountYuan.ifBlank { "（金额）" }} 元")
            appendLine("拟调查事项：${targets.joinToString("、").ifBlank { "待补充" }}")
            appendLine("自行取证情况：${f.selfTried.ifBlank { "待补充" }}")
            appendLine()
            appendLine("请律师协助：评估调查令可行性、起草申请书与事项清单、安排调取。")
            appendLine("（本稿由「快还钱」根据用户点选生成，非正式法律文书。）")
        }

        return ActionChecklist(
            title = "调查令/取证 · 可执行清单",
            items = steps,
            draftBody = draft.trim(),
            riskNotes = listOf(
                "调查令是否准许由法院审查；超范围或与案件无关易被驳回。",
                "勿伪造线索或违法取证。",
            ),
        )
    }
}
