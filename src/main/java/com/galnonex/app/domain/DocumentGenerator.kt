/*
 * Builds a five-document civil lending lawsuit package as plain text from a user's debt narrative
 * and a derived case insight. generatePackage calls one private builder per document in a fixed
 * order, and each builder fills a Chinese template string with values from both inputs, putting
 * placeholder text in place of blank fields. Shared helpers turn user-typed dates into
 * year-month-day triples, compute the outstanding principal, format amounts and render checkbox
 * marks. No state is kept between calls, and every "today" value is read from the system clock
 * when the helper runs.
 */
package com.galnonex.app.domain

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * 民间借贷诉讼文书包：要素式起诉状、材料清单及证据目录、被告送达地址线索书、诚信诉讼承诺书、律师函草稿。
 * 按用户自述预填，关键处提示立案前核对。
 */
object DocumentGenerator {

    /** 是/否 勾选。 */
    private fun yn(v: Boolean) = if (v) "是☑    否□" else "是□    否☑"

    /** 证据目录/证据持有：有/无 勾选。 */
    private fun evidenceMark(has: Boolean) = if (has) "有☑无□" else "有□无☑"

    /**
     * Month and day are not zero-padded, so single-digit months and days print as one digit,
     * matching the style of the parsed dates elsewhere.
     */
    private fun todayCn(): String = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年M月d日"))

    /** 今天的 (年, 月, 日)，用作起诉状中“截至”日期。 */
    private fun todayParts(): Triple<Int, Int, Int> {
        val t = LocalDate.now()
        return Triple(t.year, t.monthValue, t.dayOfMonth)
    }
    /**
     * The order of the returned list is the order of the package; the complaint's evidence section
     * points the reader to the second document by title.
     */
    fun generatePackage(n: DebtNarrative, insight: CaseInsight): List<LegalDocument> = listOf(
        elementComplaint(n, insight), // ① 要素式起诉状
        materialAndEvidenceList(n, insight), // ② 提交材料清单 + 证据目录（合并）
        defendantAddressClue(n, insight), // ③ 被告送达地址线索书
        integrityPledge(n), // ④ 诚信诉讼承诺书（当事人版）
        lawyerLetter(n, insight) // ⑤ 律师函（协作草稿）
    )

    /** 文档① 要素式民事起诉状：按自述预填各要素及勾选项，含利息计算方式。 */
    private fun elementComplaint(n: DebtNarrative, i: CaseInsight): LegalDocument {
        val amount = formatAmount(i.amountYuan)
        // Both dates may come back null when blank or in an unrecognised format; later steps treat
        // null as "no usable date" and fall back to the raw text.
        val loan = parseDateParts(n.loanDate)
        val repay = parseDateParts(n.agreedRepayDate)
        val (ty, tm, td) = todayParts() // “截至”日期取今天

        // 提供方式：有转账记录勾转账，否则有借条勾现金，都没有按口头交付
        val payWay = when {
            n.hasTransferRecord -> "现金□    转账☑    其他：□"
            n.hasIou -> "现金☑    转账□    其他：□"
            else -> "现金□    转账□    其他：☑口头交付"
        }
        // Fallback chain: the parsed narrative loan date in the unified spaced format, else the
        // insight's own loan date text if non-blank, else the literal unknown marker.
        val loanDate = formatParts(loan) ?: i.loanDateText.takeIf { it.isNotBlank() } ?: "不详"
        val agreeDate = formatParts(repay) ?: n.agreedRepayDate.takeIf { it.isNotBlank() } ?: "无明确约定还款日"
        // A null repay date counts as overdue, so an unparseable or missing agreed date still
        // yields an overdue claim.
        val overdue = isOverdueClaim(repay) // 今天不早于约定还款日即为逾期

        val basis = if (n.hasIou) "有借条/借据，签订时间约 $loanDate" else "无书面借款合同，存在口头约定/聊天确认（详见事实）"
        val story = n.story.ifBlank { "见本状事实要素填写。" }
        val demand = n.demandAttempts.ifBlank { "已催讨（详见自述）" }
        val addr = "（立案时补填）" // 送达地址是被告的线索，原告住址立案时补填
        // A blank debtor address falls back to the delivery address.
        val debtorAddr = n.debtorAddress.ifBlank { n.deliveryAddress.ifBlank { "不详" } }
        fun clean(s: String) = s.ifBlank { "不详" }
        // 出生日期未填时由身份证号推算，仍无则留空白日期
        val cBirth = n.creditorBirthDate.ifBlank { IdCardUtil.birthCn(n.creditorIdNumber) }.ifBlank { "　　年　　月　　日" }
        val dBirth = n.debtorBirthDate.ifBlank { IdCardUtil.birthCn(n.debtorIdNumber) }.ifBlank { "　　年　　月　　日" }
        val cId = n.creditorIdNumber.ifBlank { "（立案时补填）" }
        val dId = clean(n.debtorIdNumber)
        // 利息计算方式：未填时按 LPR
        val interestCalcText = if (n.claimInterest) n.interestRateNote.ifBlank { "按全国银行间同业拆借中心公布的一年期贷款市场报价利率（LPR）标准计算" } else "暂不主张利息"

        val rateText = if (n.claimInterest) "利率☑（按 LPR/约定标准，见计算方式）　　无约定□" else "利率□　　%/年（季/月）　　无约定☑（暂不主张利息）"
        val repayMarks = repayMethodMarks(n.repayMethod)
        // 已还本金、利息未填默认 0
        val repaidP = n.repaidPrincipalYuan.ifBlank { "0" }
        val repaidIText = n.repaidInterestYuan.ifBlank { "0" }
        // 管辖约定、诉前保全、先行调解按用户勾选
        val disputeText = if (n.hasJurisdictionAgreement) "有☑                合同条款及内容：约定管辖（详见借条）\n无□" else "有□                合同条款及内容：\n无☑"
        val preserveText = if (n.hasPreservation) "是☑    保全法院：　　　保全时间：　　　保全案号：\n否□" else "是□    保全法院：　　　保全时间：　　　保全案号：\n否☑"
        val mediateText = if (n.wantMediationFirst) "是☑ 否□　　暂不确定，想要了解更多内容□" else "是□ 否☑　　暂不确定，想要了解更多内容□"
        val ynInterest = yn(n.claimInterest)
        // 尚欠本金 = 借款金额 − 已还本金
        val balance = remainingPrincipal(i.amountYuan, repaidP)
        // 逾期时：有约定还款日写明起算日，否则自催告履行之日起算
        val ynOverdueInt = if (overdue) "是☑    否□    逾期时间：自 ${if (repay != null) "约定还款日 $agreeDate" else "催告履行之日"} 起至起诉日" else "是□    否☑    逾期时间：无"
        val ynOverdue = yn(overdue)

        // 要素式起诉状核心字段（自动填入，可改）
        val creditorName = i.creditorName.ifBlank { "（须填写）" }
        val cGender = n.creditorGender.ifBlank { IdCardUtil.gender(n.creditorIdNumber) }
        val dGender = n.debtorGender.ifBlank { IdCardUtil.gender(n.debtorIdNumber) }
        // Only the exact strings "男" and "女" tick a box; any other value from the narrative or
        // from IdCardUtil leaves both boxes empty.
        fun genderMarks(g: String) = when (g) {
            "男" -> "男☑    女□"
            "女" -> "男□    女☑"
            else -> "男□    女□" // 未填：两项都不勾，立案前核对
        }
        val cGMarks = genderMarks(cGender)
        val dGMarks = genderMarks(dGender)
        val cEthnic = n.creditorEthnicity.ifBlank { "汉族" }
        val dEthnic = n.debtorEthnicity.ifBlank { "汉族" }
        val cWorkplace = n.creditorWorkplace.ifBlank { "无" }
        val dWorkplace = n.debtorWorkplace.ifBlank { "不详" }
        val cPosition = n.creditorPosition.ifBlank { "无" }
        val dPosition = n.debtorPosition.ifBlank { "不详" }
        val cContact = n.creditorIdOrContact.ifBlank { "（建议补充）" }
        val dContact = n.debtorContact.ifBlank { "不详" }
        val debtorName = i.debtorName.ifBlank { "（须填写）" }
        val claimInterest = if (n.claimInterest) "及利息" else ""
        // 利息金额立案时按实际计算
        val interestText = if (n.claimInterest) "暂计　　元（立案时按实际计算）" else "0 元（暂不主张）"
        // Of the four claim questions, only litigation costs is answered yes; acceleration,
        // security rights and enforcement costs are always no here.
        val yn1 = yn(false); val yn2 = yn(false); val yn3 = yn(false); val yn4 = yn(true) // 仅诉讼费用默认主张
        val intNote = if (n.claimInterest) "（利息另计）" else ""
        val court = i.suggestedCourt
        val limitNote = i.limitationMessage
        val lender = i.creditorName
        val borrower = i.debtorName
        // A parsed loan date is rebuilt from its parts; otherwise the fallback text from loanDate
        // is used, which may be the unknown marker.
        val loanTerm = if (loan != null) "${loan.first} 年 ${loan.second} 月 ${loan.third} 日起至 $agreeDate 止" else "自 $loanDate 起至 $agreeDate 止"
        // 担保相关项默认否；证据持有按自述勾选
        val ynPledge = yn(false)
        val ynMaxGuarantee = yn(false)
        val ynRegistration = yn(false)
        val ynSurety = yn(false)
        val ynOtherGuarantee = yn(false)
        val evIou = evidenceMark(n.hasIou)
        val evTrans = evidenceMark(n.hasTransferRecord)
        val evChatM = evidenceMark(n.hasChatRecord)
        val evWitM = evidenceMark(n.hasWitness)
        val contractBasis = if (n.hasIou) "借条/借款约定相关条款" else "无书面合同，依借贷合意及交付事实"
        val creditorName2 = i.creditorName
        val todayCn2 = todayCn()

        // The template lines have no indent, so trimIndent only drops the blank first and last
        // lines; the multi-line interpolated values such as repayMarks and disputeText keep their
        // own line breaks.
        val body = """
民事起诉状
（民间借贷纠纷）

【要素式填写稿·请核对后提交】
说明：本表按最高人民法院等印发的民间借贷民事起诉状示范文本（要素式）结构生成；无关项填「无」，勾选项已按你的自述预填，请务必核对。
★特别提示★ 须诚信如实填写；虚假诉讼将依法追责。

一、当事人信息

原告（自然人）
姓名：$creditorName
性别：$cGMarks
出生日期：$cBirth      民族：$cEthnic
工作单位：$cWorkplace       职务：$cPosition
联系电话：$cContact
住所地（户籍所在地）：$addr
经常居住地：$addr
证件类型：身份证    证件号码：$cId

原告（法人、非法人组织）：无（本件按自然人原告填写）

委托诉讼代理人
有□                                              无☑
姓名：　　　单位：　　　职务：　　　联系电话：
代理权限：一般授权□    特别授权□

被告（自然人）
姓名：$debtorName
性别：$dGMarks
出生日期：$dBirth      民族：$dEthnic
工作单位：$dWorkplace       职务：$dPosition
联系电话：$dContact
住所地（户籍所在地）：${debtorAddr}
经常居住地：$debtorAddr
证件类型：身份证    证件号码：$dId

被告（法人、非法人组织）：无
第三人：无

二、诉讼请求
（完整表述）请求判令被告向原告偿还借款本金人民币 $balance 元$claimInterest，并承担本案诉讼费用。

1. 本金
截至 $ty 年 $tm 月 $td 日止，尚欠本金 $balance 元（人民币，下同）

2. 利息
截至 $ty 年 $tm 月 $td 日止，尚欠利息：$interestText；
计算方式：$interestCalcText
是否请求支付至实际清偿之日止：$ynInterest

3. 是否要求提前还款或解除合同
$yn1
提前还款（加速到期）□ / 解除合同□

4. 是否主张担保权利
$yn2
内容：无

5. 是否主张实现债权的费用
$yn3
明细：无

6. 是否主张诉讼费用
$yn4

7. 其他请求
无

8. 标的总额
人民币 $balance 元$intNote

三、约定管辖和诉前保全
1. 有无仲裁、法院管辖约定
$disputeText
（管辖建议：$court）

2. 是否已经诉前保全
$preserveText
（如申请诉讼保全，请另行提交诉讼保全申请及相关材料）

四、事实与理由
（完整表述）$story
催讨经过：$demand
系统时效提示：$limitNote

1. 合同签订情况（名称、编号、签订时间、地点等）
$basis

2. 签订主体
出借人：$lender　　借款人：$borrower

3. 借款金额
约定：$amount 元
实际提供：$amount 元
提供方式：$payWay

4. 借款期限
是否到期：$ynOverdue
约定期限：$loanTerm

5. 借款利率
$rateText

6. 借款提供时间
$loanDate，$amount 元

7. 还款方式
$repayMarks

8. 还款情况
已还本金：$repaidP 元
已还利息：$repaidIText 元，还息至：无

9. 是否存在逾期还款
$ynOverdueInt

10. 是否签订物的担保（抵押、质押）合同
$ynPledge
签订时间：无

11. 担保人、担保物
担保人：无　　担保物：无

12. 是否最高额担保（抵押、质押）
$ynMaxGuarantee
担保债权的确定时间：无　　担保额度：无

13. 是否办理抵押、质押登记
$ynRegistration
正式登记□    预告登记□

14. 是否签订保证合同
$ynSurety
签订时间：无　　保证人：无
保证方式：一般保证□    连带责任保证□

15. 其他担保方式
$ynOtherGuarantee
形式：无　　签订时间：无

16. 其他需要说明的内容（可另附页）
证据持有情况（自述勾选）：借条/合同：$evIou；转账流水：$evTrans；聊天/短信：$evChatM；证人：$evWitM。

17. 请求依据
合同约定：$contractBasis
法律规定：《中华人民共和国民法典》关于民间借贷、借款合同的相关规定

18. 证据清单（可另附页）
见本申请材料中的《材料清单及证据目录》。

五、对纠纷解决方式的意愿
是否了解调解作为非诉讼纠纷解决方式：了解☑    不了解□
是否了解先行调解的好处：了解☑    不了解□
是否考虑先行调解：$mediateText
（小额债务建议优先考虑先行调解）

具状人（签字、盖章）：$creditorName2
日期：$todayCn2

（本稿由「快还钱」按要素式模板根据用户自述自动填空，立案前须本人/律师核对修改。）
        """.trimIndent()
        // The request names the outstanding balance, while the agreed and actually provided
        // amounts in section four use the full loan amount.
        return LegalDocument("民事起诉状（民间借贷·要素式）", body)
    }

    /** 文档② 材料清单+证据目录（合并：提交清单在前、目录随后），证据条目由自述决定，页码自编。 */
    private fun materialAndEvidenceList(n: DebtNarrative, i: CaseInsight): LegalDocument {
        // 证据目录按自述的证据持有情况生成
        data class E(val idx: Int, val name: String, val purpose: String)
        val ev = mutableListOf<E>()
        // Numbers are handed out only as entries are added, so the list stays gap-free; for
        // example, an IOU plus chat records gives 1 IOU, 2 chat, 3 plaintiff ID, and 4 contact
        // clues if any clue field is filled.
        var j = 1
        if (n.hasIou) { ev += E(j++, "借条/借据或借款合同", "证明借贷合意及金额、期限") }
        if (n.hasTransferRecord) { ev += E(j++, "转账流水/支付凭证", "证明款项已实际交付") }
        if (n.hasChatRecord) { ev += E(j++, "微信/短信催收与确认记录", "证明债务确认及催讨事实") }
        if (n.hasWitness) { ev += E(j++, "证人证言（拟提交）", "证明借款及交付相关事实") }
        ev += E(j++, "原告身份证复印件", "证明原告诉讼主体资格") // 各类证据后固定加原告身份证
        // Any one of contact, delivery address or debtor address is enough to add the clue entry.
        if (n.debtorContact.isNotBlank() || n.deliveryAddress.isNotBlank() || n.debtorAddress.isNotBlank())
            ev += E(j++, "被告联系方式/送达线索材料", "便于送达与联系")

        // Renders a checked or unchecked box ahead of the item name; the flag comes from the
        // narrative fields in the calls below.
        val mark: (String, Boolean) -> String = { name, f -> "${if (f) "☑" else "□"} $name" }
        val plaintiff = i.creditorName
        val defendant = i.debtorName
        val amount = remainingPrincipal(i.amountYuan, n.repaidPrincipalYuan) // 标的额按尚欠本金
        // The item numbers follow the court form's own numbering, so gaps between them are
        // intended; items 9 and 11 are ticked only when matching debtor details were given.
        val submitLines = """
${mark("1. 起诉状（申请书）原件", true)}
${mark("2. 身份证明材料（自然人）复印件", true)}
${mark("3. 营业执照等（法人）", false)}
${mark("4–5. 法定代表人身份证明（法人）", false)}
${mark("6–8. 授权委托/律师手续（如有代理）", false)}
${mark("9. 被告身份证明材料（能提供则勾）", n.debtorIdNumber.isNotBlank() || n.debtorContact.isNotBlank())}
${mark("11. 住所地证明材料（能提供则勾）", n.deliveryAddress.isNotBlank() || n.debtorAddress.isNotBlank())}
${mark("15. 证据材料（详见证据目录）", true)}

提交人签名及电话：${i.creditorName}　${n.creditorIdOrContact}
提交时间：${todayCn()}

————————
证据目录及说明

提交人诉讼地位：☑原告（申请人）□被告□第三人
名称/姓名：${i.creditorName}

序号　证据名称　证明内容　页码　备注
""".trimIndent()
        // Each evidence row is separated by full-width spaces to line up with the header row
        // ending submitLines, and every row is marked as a copy.
        val evRows = ev.joinToString("\n") {
            "${it.idx}　${it.name}　${it.purpose}　页码自编　复印件"
        }

        val body = """
当事人提交材料清单（原告用·要素填空）
案号：（　　）　　　　　　民初　　号
案由：民间借贷纠纷
原告（申请人）：$plaintiff
被告（被申请人）：$defendant
第三人：无
标的额：人民币 $amount 元

【材料勾选】
$submitLines
$evRows

注：以上证据均为复印件（原件请特别注明）。未列全可用续页。
提交人签名及电话：${i.creditorName}　${n.creditorIdOrContact}
提交时间：${todayCn()}
        """.trimIndent()
        return LegalDocument("材料清单及证据目录（要素填空）", body)
    }

    /** ③ 被告送达地址线索书；未填项填「不详」或「无」。 */
    private fun defendantAddressClue(n: DebtNarrative, i: CaseInsight): LegalDocument {
        // Uses the same address fallback as the complaint, so both documents show the same debtor
        // address.
        val addr = n.debtorAddress.ifBlank { n.deliveryAddress.ifBlank { "不详" } }
        val lender = i.creditorName
        val borrower = i.debtorName
        val body = """
原告（申请人）提供被告（被申请人）送达地址线索书

案号：（　　）　　　　民初　　号
案由：民间借贷纠纷
原告/申请人：$lender

☑被告   □被申请人

自然人
姓名：$borrower
身份证号码：${n.debtorIdNumber.ifBlank { "不详" }}
户籍所在地：$addr
其他地址：${n.deliveryAddress.ifBlank { addr }}
联系电话：${n.debtorContact.ifBlank { "不详" }}
电子邮箱：${n.debtorEmail.ifBlank { "无" }}
微信号码：${n.debtorWechat.ifBlank { "无" }}
其他联系方式：无

法人或者其他组织：无（本件被告按自然人填写）

告知事项
1. 原告应按要求尽量准确、详细地提供被告相关信息；须为有效信息；
2. 以上信息为人民法院送达线索；其他方式送达未果后可能依法公告送达；因提供虚假错误信息产生的后果由原告承担；
3. 被告签署送达地址确认书后，以确认书为准，本线索书不再适用。

本人已阅读上述告知事项并完全理解，保证所提供信息真实。

提供人签名：$lender
${todayCn()}
        """.trimIndent()
        return LegalDocument("被告送达地址线索书（要素填空）", body)
    }

    /** ④ 诚信诉讼承诺书（当事人版）。 */
    private fun integrityPledge(n: DebtNarrative): LegalDocument {
        // Unlike the other builders, the name comes from the narrative rather than the insight,
        // and a blank name is replaced by a placeholder.
        val u = n.creditorName
        val body = """
诚信诉讼承诺书（当事人版）

本人已仔细阅读人民法院依法诚信诉讼告知要求，清楚、理解其内容，并愿意严格遵守。在此，本人郑重承诺：
一、保证向法院提出主张的基础关系真实，不存在与他人串通制造虚假诉讼的情形；
二、保证向法院提交的证据材料内容真实，不存在伪造、变造、隐匿证据等情形；
三、保证在所参与的立案、审判、执行、再审等一切诉讼活动中不会作出滥用诉权、虚假陈述、隐瞒事实等不诚信诉讼行为；
四、保证在诉讼文书上的签名真实，所提供的本人和其他当事人的信息真实；
五、保证积极配合法院的审判、执行工作，依法理性地行使权利、维护自身合法权益。
上述情形，如有违反，本人自愿承担一切诉讼风险和相应的法律责任。
特此承诺。

当事人签名：${if (u.isBlank()) "（原告姓名）" else u}
日期：${todayCn()}
        """.trimIndent()
        return LegalDocument("诚信诉讼承诺书（当事人版）", body)
    }

    /** 文档⑤ 律师函（协作草稿）。 */
    private fun lawyerLetter(n: DebtNarrative, i: CaseInsight): LegalDocument {
        val borrower = i.debtorName
        // The demanded sum is the outstanding balance, so partial repayments recorded in the
        // narrative lower the amount in the letter.
        val amount = remainingPrincipal(i.amountYuan, n.repaidPrincipalYuan) // 催告尚欠本金
        val addressee = i.debtorName
        val drafter = i.creditorName
        // The insight's loan date text is inserted as is, without the parsing and reformatting
        // used in the complaint.
        val date = i.loanDateText
        val story = n.story.ifBlank { "（见要素式起诉状事实与理由）" }
        val sender = i.creditorName
        val today = todayCn()
        val body = """
律师函（协作草稿·非正式律师函）

致：$borrower
事由：催告清偿借款人民币 $amount 元

尊敬的 $addressee：
本函由 $drafter 先行自拟（正式函件应由执业律师出具），就双方于 $date 发生的民间借贷事宜致函如下：
一、请贵方于收到本函之日起七日内清偿上述借款本息。
二、如逾期未履行，委托人将依法提起诉讼（要素式起诉状），并可能申请财产保全。

事实概要：
$story

特此函告。
$sender
$today
        """.trimIndent()
        return LegalDocument("律师函（协作草稿）", body)
    }

    /** 剩余本金 = 借款金额 − 已还本金，不低于 0；已还本金无法解析时按 0。 */
    private fun remainingPrincipal(amountYuan: Double, repaidYuan: String): String {
        val repaid = repaidYuan.toDoubleOrNull() ?: 0.0
        // The clamp at zero keeps overpayment from printing a negative balance.
        return formatAmount((amountYuan - repaid).coerceAtLeast(0.0))
    }

    private fun formatAmount(v: Double): String =
        if (v % 1.0 == 0.0) v.toLong().toString() else "%.2f".format(v)

    /**
     * 是否已逾期：今天不早于约定还款日即为逾期。
     * 无约定还款日或日期无效时按已逾期处理。
     */
    private fun isOverdueClaim(repay: Triple<Int, Int, Int>?): Boolean {
        if (repay == null) return true
        return try {
            val repayDate = LocalDate.of(repay.first, repay.second, repay.third)
            // The repay date itself counts as overdue, since only a repay date later than today
            // returns false.
            !repayDate.isAfter(LocalDate.now())
        } catch (e: Exception) { true }
    }

    /** 还款方式勾选：按关键词勾选对应项，均不匹配时勾「其他」并附原文；未填按到期一次性还本付息。 */
    private fun repayMethodMarks(raw: String): String {
        val m = raw.ifBlank { "到期一次性还本付息" }
        // An explicit one-off wording is ticked only if no periodic keyword also appears; a blank
        // input defaults to it and so ticks it.
        val plain = m.contains("到期一次性还本付息") && !m.contains("按月") && !m.contains("按季") && !m.contains("按年")
        val monthly = m.contains("按月")
        val quarterly = m.contains("按季")
        val yearly = m.contains("按年")
        // Several periodic keywords in one text tick several boxes; other is ticked only when
        // nothing matched, and then the user's raw wording is appended after the tick.
        val other = !plain && !monthly && !quarterly && !yearly
        return buildString {
            append("到期一次性还本付息${if (plain) "☑" else "□"}\n")
            append("按月计息、到期一次性还本${if (monthly) "☑" else "□"}\n")
            append("按季计息、到期一次性还本${if (quarterly) "☑" else "□"}\n")
            append("按年计息、到期一次性还本${if (yearly) "☑" else "□"}\n")
            append("其他：${if (other) "☑$m" else "□"}")
        }
    }

    /** 把"yyyy-MM-dd""yyyy/M/d""yyyy年M月d日""yyyy.M.d"解析成(年,月,日)，解析不了返回null（由调用方回落原文展示）。 */
    private fun parseDateParts(raw: String): Triple<Int, Int, Int>? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        val patterns = listOf(
            DateTimeFormatter.ISO_LOCAL_DATE, // 2026-05-01
            DateTimeFormatter.ofPattern("yyyy/M/d"),
            DateTimeFormatter.ofPattern("yyyy年M月d日"),
            DateTimeFormatter.ofPattern("yyyy.M.d"))
        // Formats are tried in order and the first success wins; ISO needs two-digit month and
        // day, while the other three patterns also accept one digit.
        for (fmt in patterns) {
            try {
                val d = LocalDate.parse(s, fmt)
                return Triple(d.year, d.monthValue, d.dayOfMonth)
            } catch (_: DateTimeParseException) { /* 试下一个格式 */ }
        }
        return null
    }

    /** parts → "yyyy 年 M 月 d 日"（要素式起诉状统一格式）；null → null（由调用方回落原文）。 */
    private fun formatParts(p: Triple<Int, Int, Int>?): String? =
        p?.let { "${it.first} 年 ${it.second} 月 ${it.third} 日" }
}
