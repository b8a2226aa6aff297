/*
 * Reads fields from an 18-character ID number after normalizing it (trim, uppercase, remove
 * spaces). Input of any other length yields an empty string, or false.
 */
package com.galnonex.app.domain

object IdCardUtil {
    fun normalize(raw: String): String =
        raw.trim().uppercase().replace(" ", "")

    fun gender(raw: String): String {
        val id = normalize(raw)
        if (id.length != 18) return ""
        // An odd digit at index 16 gives 男 and an even digit gives 女; for example, 3 gives 男.
        val g = id[16].takeIf { it.isDigit() } ?: return ""
        return if (g.digitToInt() % 2 == 1) "男" else "女"
    }

    fun birthCn(raw: String): String {
        val id = normalize(raw)
        if (id.length != 18) return ""
        val y = id.substring(6, 10)
        // The year is not parsed, but month and day are, so 05 is shown as 5.
        val m = id.substring(10, 12).toIntOrNull() ?: return ""
        val d = id.substring(12, 14).toIntOrNull() ?: return ""
        return "${y}年${m}月${d}日"
    }

    fun looksLikeId(raw: String): Boolean {
        val id = normalize(raw)
        return id.length == 18 && id.take(17).all { it.isDigit() }
    }
}
