package com.galnonex.app.data

/** 运营公告：标题 + 正文（由 OpsClient 拉取）。 */
data class AnnouncementItem(
    val title: String,
    val body: String,
)
