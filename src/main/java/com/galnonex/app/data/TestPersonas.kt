/*
 * Supplies three fixed borrower profiles, each a TestPersona wrapping a filled-in DebtNarrative,
 * covering strong evidence, limitation risk and weak evidence. Loan and repayment dates are
 * computed from the current day, so each profile keeps the same distance from today whenever the
 * app runs. Callers read all for the full list or fetch one profile by its id.
 */
package com.galnonex.app.data

import com.galnonex.app.domain.DebtNarrative
import java.time.LocalDate

object TestPersonas {
  /**
   * Being a getter, this calls LocalDate.now() on every read. However, all is built only once,
   * when the object is first used, so the dates freeze at that moment.
   */
  private val today: LocalDate get() = LocalDate.now()

  /**
   * The three ids are distinct, so byId finds at most one match. Dates are stored as ISO text
   * through toString. The month arithmetic clamps to the month's last valid day, so on the 31st,
   * eight months back may land on the 30th. Empty strings stand for fields left blank. Fields a
   * profile omits, such as the second profile's debtorEthnicity, take whatever defaults
   * DebtNarrative declares.
   */
  val all: List<TestPersona> = listOf(
    TestPersona(
      id = "strong_recent",
      title = "① 证据齐全·时效安全",
      purpose = "验证主路径：无时效红灯、文书齐全",
      narrative = DebtNarrative(
        creditorName = "王大姐",
        creditorIdOrContact = "13800001111",
        debtorName = "刘强",
        debtorContact = "13900002222",
        amountYuan = "30000",
        loanDate = today.minusMonths(8).toString(),   // 距今 8 个月（<3 年）
        agreedRepayDate = today.minusMonths(2).toString(),
        hasIou = true,
        hasTransferRecord = true,
        hasChatRecord = true,
        story = "朋友周转借款，写有借条并微信转账。",
        demandAttempts = "到期后电话和微信催过三次，对方以周转困难拖延。",
        deliveryAddress = "成都市武侯区测试路 88 号",
        creditorGender = "女",
        creditorEthnicity = "汉族",
        creditorIdNumber = "510104198503158428",
        creditorBirthDate = "1985年3月15日",
        debtorGender = "男",
        debtorEthnicity = "汉族",
        debtorIdNumber = "510104199001011234",
        debtorBirthDate = "1990年1月1日",
        debtorAddress = "成都市高新区测试街 12 号",
        interestRateNote = "暂不主张利息",
        repayMethod = "到期一次性还本付息",
      )
    ),
    TestPersona(
      id = "limitation_risk",
      title = "② 超过3年·时效风险",
      purpose = "验证时效红灯与策略提示是否出现",
      narrative = DebtNarrative(
        creditorName = "陈师傅",
        creditorIdOrContact = "13700003333",
        debtorName = "赵某",
        debtorContact = "",
        amountYuan = "50000",
        loanDate = today.minusYears(4).minusMonths(2).toString(),   // 距今 4 年多（>3 年）
        agreedRepayDate = today.minusYears(3).toString(),
        hasIou = true,
        hasTransferRecord = true,
        hasChatRecord = false,
        story = "四年前借款，当时有借条和银行转账。",
        demandAttempts = "中间很少联系，近一年重新催讨。",
        deliveryAddress = "重庆市渝北区测试大道 1 号",
        creditorGender = "男",
        creditorEthnicity = "汉族",
        creditorIdNumber = "500112197808081234",
        creditorBirthDate = "1978年8月8日",
        debtorGender = "男",
        debtorIdNumber = "",
        debtorAddress = "重庆市渝北区测试大道 1 号",
        repayMethod = "到期一次性还本付息",
      )
    ),
    TestPersona(
      id = "weak_evidence",
      title = "③ 只有转账·缺借条",
      purpose = "验证缺失材料列表与证据分",
      narrative = DebtNarrative(
        creditorName = "周阿姨",
        creditorIdOrContact = "13600004444",
        debtorName = "孙伟",
        debtorContact = "13500005555",
        amountYuan = "20000",
        loanDate = today.minusYears(1).toString(),   // 距今约 1 年（<3 年）
        agreedRepayDate = "",
        hasIou = false,
        hasTransferRecord = true,
        hasChatRecord = true,
        story = "微信转账给熟人，当时口头说两个月还，没有写借条。",
        demandAttempts = "聊天里对方承认欠钱但一直说下个月还。",
        deliveryAddress = "深圳市南山区测试街 6 号",
        creditorGender = "女",
        creditorEthnicity = "汉族",
        creditorIdNumber = "44030519751212242X",
        creditorBirthDate = "1975年12月12日",
        debtorGender = "男",
        debtorIdNumber = "440305199205051234",
        debtorAddress = "深圳市南山区测试街 6 号",
        interestRateNote = "按全国银行间同业拆借中心公布的一年期贷款市场报价利率（LPR）标准计算",
        repayMethod = "到期一次性还本付息",
      )
    )
  )

  /**
   * Scans the list in order and returns null when no profile has this id.
   */
  fun byId(id: String): TestPersona? = all.firstOrNull { it.id == id }
}
