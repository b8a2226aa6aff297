package com.galnonex.app.domain

/** 规则层发现的问题，按 P0/P1/P2/OK 分级 */
data class GodIssue(
    val severity: String,
    val title: String,
    val detail: String,
)
