package com.galnonex.app.data

import com.galnonex.app.domain.DebtNarrative

// ============================================================
// 开发者/测试用的虚拟借款人业务资料。
// 3 类借款人画像：强证据 / 时效风险 / 弱证据。
// ============================================================

data class TestPersona(
    val id: String,
    val title: String,
    val purpose: String,
    val narrative: DebtNarrative
)
