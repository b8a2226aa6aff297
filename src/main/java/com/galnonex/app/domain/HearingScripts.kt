/*
 * Holds a fixed bank of mock-hearing scenarios for small loan-repayment disputes. Each scenario is
 * a scripted list of court questions, and each question has scored answer choices with tags,
 * feedback text and a coaching hint. The scenario list is built once, when the object is first
 * used, by calling the private question builder with per-scenario flags. As a result every
 * scenario carries the same six questions in the same order and differs only in a few hints and
 * scores. Callers fetch a scenario by its id string and read its questions and choices; nothing
 * here is changed after construction.
 */
package com.galnonex.app.domain

/**
 * A singleton, so the scenario list and all nested questions and choices are one shared instance
 * for every caller. Lookup by id relies on the scenario ids below staying distinct.
 */
object HearingScripts {
    /**
     * Three scenarios in display order: with a written IOU, with transfers only, and with a tight
     * limitation period. The second passes hasIou = false. The third keeps hasIou = true and turns
     * on limitationFocus. So the first and third have identical agreement questions and differ
     * only in the demand question, while the first and second differ only in the agreement
     * question. Labels and descriptions are display text and play no part in scoring or lookup.
     */
    val scenarios: List<HearingScenario> = listOf(
        HearingScenario(
            id = "small_iou",
            label = "小额有借条",
            description = "几千到 5 万，有借条+转账，练主路径",
            questions = coreQuestions(hasIou = true),
        ),
        HearingScenario(
            id = "small_transfer_only",
            label = "小额仅转账",
            description = "无借条，对方可能说是赠与",
            questions = coreQuestions(hasIou = false),
        ),
        HearingScenario(
            id = "small_limitation",
            label = "小额时效紧张",
            description = "借过两三年，重点练催讨与时效",
            questions = coreQuestions(hasIou = true, limitationFocus = true),
        ),
    )

    /**
     * Does a linear search by exact, case-sensitive id and returns the first match. An unknown or
     * empty id yields null, which every caller has to handle.
     */
    fun byId(id: String): HearingScenario? = scenarios.find { it.id == id }

    /**
     * Each call builds a new list of six questions: delivery, agreement, repay, demand, defense,
     * claim. hasIou changes only the agreement question: its hint, and a1/a2 scores of 95/75 with
     * an IOU versus 90/85 without. Without an IOU, chat confirmation therefore nearly ties written
     * proof. limitationFocus changes only the demand question: its hint, and m1/m3/m4 become
     * 95/25/15 instead of 90/45/30, which widens the gap between recorded demands and long
     * silence. Choices are not sorted by score; for example, repay runs 90, 65, 80, 40.
     */
    private fun coreQuestions(hasIou: Boolean, limitationFocus: Boolean = false): List<HearingQuestion> = listOf(
        HearingQuestion(
            id = "delivery",
            prompt = "原告主张借款关系成立，请说明款项是如何交付的？有什么证据？",
            coachHint = "先说交付方式，再点证据名。",
            choices = listOf(
                HearingChoice(
                    id = "d1",
                    text = "微信/银行转账，有流水回单",
                    score = 95,
                    tags = listOf("交付清晰", "转账证据"),
                    feedback = "很好：转账路径清楚，庭上直接出示流水。",
                ),
                HearingChoice(
                    id = "d2",
                    text = "现金交付，有收条或证人",
                    score = 70,
                    tags = listOf("交付清晰"),
                    feedback = "现金较难证明，务必固定收条、证人或聊天确认。",
                ),
                HearingChoice(
                    id = "d3",
                    text = "转过钱，但说不清用途",
                    score = 35,
                    tags = emptyList(),
                    feedback = "对方易抗辩「不是借款」。要补合意证据（借条/聊天承认欠款）。",
                ),
                HearingChoice(
                    id = "d4",
                    text = "记不清怎么给的",
                    score = 10,
                    tags = emptyList(),
                    feedback = "交付说不清会严重扣分，开庭前先整理时间线。",
                ),
            ),
        ),
        HearingQuestion(
            id = "agreement",
            prompt = "双方有无借款合意？是书面借条，还是口头约定？",
            coachHint = if (hasIou) "有借条就说借条；没有就用聊天承认欠款补强。" else "无借条时，聊天里「我欠你」「下月还」很关键。",
            choices = listOf(
                HearingChoice(
                    id = "a1",
                    text = "有借条/借据，写明金额和还款日",
                    score = if (hasIou) 95 else 90,
                    tags = listOf("借款合意", "书面证据"),
                    feedback = "书面合意是小额案胜诉核心。",
                ),
                HearingChoice(
                    id = "a2",
                    text = "没借条，但聊天里对方承认欠钱",
                    score = if (hasIou) 75 else 85,
                    tags = listOf("借款合意", "聊天确认"),
                    feedback = "无借条可走「转账+聊天确认」路线，导出完整对话。",
                ),
                HearingChoice(
                    id = "a3",
                    text = "口头说了，没有文字留下",
                    score = 30,
                    tags = emptyList(),
                    feedback = "纯口头风险高。尽量补证人或事后书面确认。",
                ),
                HearingChoice(
                    id = "a4",
                    text = "就是给亲戚帮忙，没说是借款",
                    score = 5,
                    tags = emptyList(),
                    feedback = "这更像赠与抗辩空间，需谨慎评估是否起诉。",
                ),
            ),
        ),
        HearingQuestion(
            id = "repay",
            prompt = "约定什么时候还？有没有利息？对方还过吗？",
            coachHint = "小额案把「何时到期」说清楚，方便算时效和诉请。",
            choices = listOf(
                HearingChoice(
                    id = "r1",
                    text = "约定了还款日，到期未还，也没还过",
                    score = 90,
                    tags = listOf("诉请明确", "违约清晰"),
                    feedback = "到期日明确，诉请本金（及约定利息）更好写。",
                ),
                HearingChoice(
                    id = "r2",
                    text = "没约具体日子，催了几次都不还",
                    score = 65,
                    tags = listOf("催讨记录"),
                    feedback = "未约定期限时，催讨与宽限期很重要，保留催讨记录。",
                ),
                HearingChoice(
                    id = "r3",
                    text = "还过一部分，剩余一直拖",
                    score = 80,
                    tags = listOf("诉请明确", "部分履行"),
                    feedback = "部分还款反而能证明债务存在，剩余金额要算清。",
                ),
                HearingChoice(
                    id = "r4",
                    text = "利息定得很高，我按高息全要",
                    score = 40,
                    tags = listOf("诉请明确"),
                    feedback = "小额案勿主张过高利息，易被砍并影响观感。",
                ),
            ),
        ),
        HearingQuestion(
            id = "demand",
            prompt = "起诉前有没有催过？对方怎么回应的？",
            coachHint = if (limitationFocus) "时效紧张时，催讨与对方承认是关键中断线索。" else "催讨记录能补强诚意，也防对方说「不知道要还」。",
            choices = listOf(
                HearingChoice(
                    id = "m1",
                    text = "微信/电话催过，对方答应还但拖延",
                    score = if (limitationFocus) 95 else 90,
                    tags = listOf("催讨固定", "时效友好"),
                    feedback = "「答应还」对时效与事实都有帮助，保留原聊天。",
                ),
                HearingChoice(
                    id = "m2",
                    text = "催过，对方拉黑或不认账",
                    score = 75,
                    tags = listOf("催讨固定"),
                    feedback = "不认账要靠借条/转账硬证据；仍建议固定催讨痕迹。",
                ),
                HearingChoice(
                    id = "m3",
                    text = "一直没正式催，直接想起诉",
                    score = if (limitationFocus) 25 else 45,
                    tags = emptyList(),
                    feedback = "建议先发一次书面催讨（律师函也可），再起诉更稳。",
                ),
                HearingChoice(
                    id = "m4",
                    text = "三年多没联系，最近才想起要钱",
                    score = if (limitationFocus) 15 else 30,
                    tags = emptyList(),
                    feedback = "可能触碰诉讼时效，先让律师看有无中断情形。",
                ),
            ),
        ),
        HearingQuestion(
            id = "defense",
            prompt = "如果被告说「这是赠与」或「已经还清」，你怎么回应？",
            coachHint = "小额案最常见两抗辩：赠与、已还。",
            choices = listOf(
                HearingChoice(
                    id = "f1",
                    text = "指出借条/聊天写明「借款」「还款」，并出示未还清流水",
                    score = 95,
                    tags = listOf("抗辩应对", "证据闭环"),
                    feedback = "用对方自己的话 + 书证打掉赠与/已还抗辩。",
                ),
                HearingChoice(
                    id = "f2",
                    text = "强调关系很好所以才借，但坚持是借款",
                    score = 50,
                    tags = listOf("抗辩应对"),
                    feedback = "感情叙述说服力弱，还是要落到文字与转账用途。",
                ),
                HearingChoice(
                    id = "f3",
                    text = "激动反驳，指责对方做人有问题",
                    score = 15,
                    tags = emptyList(),
                    feedback = "庭上情绪化减分。只讲事实和证据。",
                ),
                HearingChoice(
                    id = "f4",
                    text = "说不清楚，让法官看着办",
                    score = 10,
                    tags = emptyList(),
                    feedback = "原告对主张负举证责任，不能把证明责任推给法院。",
                ),
            ),
        ),
        HearingQuestion(
            id = "claim",
            prompt = "你的诉讼请求是什么？只要本金，还是加利息、诉讼费？",
            coachHint = "小额债务：请求简单清楚，别堆无关请求。",
            choices = listOf(
                HearingChoice(
                    id = "c1",
                    text = "本金 + 合法利息（或约定利息）+ 诉讼费",
                    score = 95,
                    tags = listOf("诉请合理", "小额聚焦"),
                    feedback = "诉请干净，法官好审，也符合小额案策略。",
                ),
                HearingChoice(
                    id = "c2",
                    text = "只要本金和诉讼费，利息先不争",
                    score = 85,
                    tags = listOf("诉请合理", "小额聚焦"),
                    feedback = "求稳也可以，尤其证据一般时。",
                ),
                HearingChoice(
                    id = "c3",
                    text = "本金 + 很高违约金 + 精神损失",
                    score = 25,
                    tags = emptyList(),
                    feedback = "小额民间借贷一般不支持精神损失；过高违约金易被调减。",
                ),
                HearingChoice(
                    id = "c4",
                    text = "还没想好要多少",
                    score = 10,
                    tags = emptyList(),
                    feedback = "诉请必须具体到金额，开庭前算清楚。",
                ),
            ),
        ),
    )
}
