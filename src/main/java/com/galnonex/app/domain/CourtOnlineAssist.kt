/*
 * Holds a fixed, in-memory guide for filing a private-lending claim through the court's WeChat
 * mini program. It covers registration steps, filing steps, a materials list and the benefits of
 * mediation. filingChecklistText joins the two step lists and the materials list into one
 * plain-text checklist; mediationPros is not part of that text. All values are read-only lists
 * built when the object is first used, so no call order is needed.
 */
package com.galnonex.app.domain

/**
 * 人民法院在线服务「网上立案」端到端指引。
 */
object CourtOnlineAssist {

    const val MINI_PROGRAM_NAME = "人民法院在线服务全国版"
    /**
     * This value is inserted into a filingSteps title when the list is built, and into the
     * checklist header, so changing it updates both.
     */
    const val CAUSE_OF_ACTION = "民间借贷纠纷"

    data class GuideStep(val title: String, val detail: String)

    /** 第一阶段：注册与实名 */
    val registerSteps: List<GuideStep> = listOf(
        GuideStep(
            "打开微信搜索",
            "点右上角放大镜，搜索「人民法院在线服务全国版」",
        ),
        GuideStep(
            "进入并登录",
            "打开小程序主页，点「登录」并允许授权",
        ),
        GuideStep(
            "绑定身份",
            "获取手机号，填写本人身份证号和姓名",
        ),
        GuideStep(
            "人脸核验与签名",
            "同意信息处理规则后做人脸核验，并在空白处签名",
        ),
        GuideStep(
            "设置密码",
            "设置登录密码并妥善保管",
        ),
    )

    /** 第二阶段：在线立案 */
    val filingSteps: List<GuideStep> = listOf(
        GuideStep("点「在线立案」", "注册完成后，在主页进入在线立案"),
        GuideStep("选立案类型", "民事一审等，按你的纠纷类型选择"),
        GuideStep("本人或代申请", "选「本人申请」或「为他人/公司申请」"),
        GuideStep("选法院与案件类型", "按被告住所地或约定管辖选择法院"),
        GuideStep("阅读立案须知", "读完点下一步"),
        GuideStep("要素式起诉状", "可选用要素式诉状；未准备诉状可在小程序内生成"),
        GuideStep("案由选「$CAUSE_OF_ACTION」", "搜索关键词选择合适案由"),
        GuideStep("上传材料", "起诉状、身份证、委托手续（如有）等"),
        GuideStep("填标的金额与当事人", "输入案件标的金额并添加诉讼参与人"),
        GuideStep("是否同意先行调解", "小额债务建议优先考虑先行调解（省时、费用低）"),
    )

    /** 民间借贷常见材料 */
    val lendingMaterials: List<String> = listOf(
        "起诉状（可用本 App 草稿或小程序要素式生成）",
        "本人身份证正反面",
        "借条/借据或聊天里承认欠款的记录",
        "转账流水/支付凭证",
        "催讨记录（微信/短信/通话说明）",
        "被告身份或联系方式线索（能提供则更好）",
        "送达地址确认信息",
    )

    /** 先行调解的好处 */
    val mediationPros: List<String> = listOf(
        "处理更快，适合几百到 5 万的小额纠纷",
        "成本通常低于硬打官司",
        "更利于保住人情、修复关系",
        "协议往往更好履行",
        "过程相对灵活、注意隐私",
    )

    /**
     * Numbering restarts at 1 in each section because forEachIndexed counts each list separately.
     * For example, the first filing step prints as "1. 点「在线立案」：注册完成后，在主页进入在线立案". Empty appendLine
     * calls separate the sections, and the text ends with a newline.
     */
    fun filingChecklistText(): String = buildString {
        appendLine("【网上立案辅助清单】")
        appendLine("小程序：$MINI_PROGRAM_NAME")
        appendLine("建议案由：$CAUSE_OF_ACTION")
        appendLine("标的口径：小额债务（几百～5万元）")
        appendLine()
        appendLine("一、注册")
        registerSteps.forEachIndexed { i, s -> appendLine("${i + 1}. ${s.title}：${s.detail}") }
        appendLine()
        appendLine("二、在线立案")
        filingSteps.forEachIndexed { i, s -> appendLine("${i + 1}. ${s.title}：${s.detail}") }
        appendLine()
        appendLine("三、民间借贷常见材料")
        lendingMaterials.forEach { appendLine("· $it") }
        appendLine()
        appendLine("指引整理自公开操作指南，具体以法院小程序页面为准。")
        appendLine("（快还钱·债权人辅助）")
    }
}
