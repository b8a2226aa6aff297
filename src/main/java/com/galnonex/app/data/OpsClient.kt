package com.galnonex.app.data

import android.content.Context
import com.galnonex.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 运维后台客户端：账号、权益、订单、公告、协议文本、意见反馈。HTTP + JSON，全部在 IO 线程执行；
 * 失败以 Result.failure（或 null / 空列表）返回，不抛出。
 */
object OpsClient {
    /** 后台地址：默认 BuildConfig.OPS_BASE_URL，可由系统属性 khq.ops.url 或直接赋值改写；空串表示未配置。 */
    var baseUrl: String = System.getProperty("khq.ops.url") ?: BuildConfig.OPS_BASE_URL

    fun isConfigured(): Boolean = baseUrl.isNotBlank()

    suspend fun loginGuest(guestId: String): Result<Pair<String, UserProfile>> =
        call("POST", "/api/auth/guest", body = JSONObject().put("guestId", guestId)).map(::session)

    suspend fun sendSms(phone: String): Result<String> =
        call("POST", "/api/auth/sms/send", body = JSONObject().put("phone", phone)).map { it.getString("code") }

    suspend fun loginSms(phone: String, code: String): Result<Pair<String, UserProfile>> =
        call("POST", "/api/auth/sms/login", body = JSONObject().put("phone", phone).put("code", code)).map(::session)

    suspend fun me(token: String): Result<UserProfile> =
        call("GET", "/api/me", token).map { user(it.getJSONObject("user")) }

    /** 拉取付费开关并存入 SessionStore；失败时保留本地旧值。 */
    suspend fun refreshPricingFlags(ctx: Context) {
        call("GET", "/api/config/flags").onSuccess {
            SessionStore.saveFlags(ctx, it.optBoolean("paywallDocs", false), it.optBoolean("paywallAi", false))
        }
    }

    suspend fun consume(token: String, kind: String): Result<UserProfile> =
        call("POST", "/api/entitlement/consume", token, JSONObject().put("kind", kind)).map { user(it.getJSONObject("user")) }

    suspend fun redeem(token: String, code: String): Result<UserProfile> =
        call("POST", "/api/entitlement/redeem", token, JSONObject().put("code", code)).map { user(it.getJSONObject("user")) }

    suspend fun createOrder(token: String, planCode: String, channel: String): Result<String> =
        call("POST", "/api/orders", token, JSONObject().put("planCode", planCode).put("channel", channel))
            .map { it.getString("orderNo") }

    suspend fun prepay(token: String, orderNo: String): Result<JSONObject> =
        call("POST", "/api/orders/$orderNo/prepay", token, JSONObject())

    suspend fun mockConfirmPay(token: String, orderNo: String): Result<UserProfile> =
        call("POST", "/api/orders/$orderNo/mock-confirm", token, JSONObject()).map { user(it.getJSONObject("user")) }

    /** "dev"（模拟确认）或 "live"；后台不可用时按 "live" 处理。 */
    suspend fun fetchPayMode(): String =
        call("GET", "/api/pay/mode").map { it.optString("mode", "live") }.getOrDefault("live")

    suspend fun fetchAnnouncements(): List<AnnouncementItem> =
        call("GET", "/api/announcements").map { r ->
            val items = r.getJSONArray("items")
            (0 until items.length()).map { i ->
                val o = items.getJSONObject(i)
                AnnouncementItem(o.optString("title"), o.optString("body"))
            }
        }.getOrDefault(emptyList())

    /** type: terms / privacy / disclaimer；失败返回 null。 */
    suspend fun fetchLegal(type: String): LegalDoc? =
        call("GET", "/api/legal/$type").map {
            LegalDoc(it.optString("type", type), it.optString("version"), it.optString("title"), it.optString("body"))
        }.getOrNull()

    suspend fun submitFeedback(token: String?, body: String, contact: String): Result<Unit> =
        call("POST", "/api/feedback", token, JSONObject().put("body", body).put("contact", contact)).map { }

    private fun session(r: JSONObject): Pair<String, UserProfile> = r.getString("token") to user(r.getJSONObject("user"))

    private fun user(o: JSONObject) = UserProfile(
        userId = o.optInt("userId"),
        phone = o.optString("phone"),
        guestId = o.optString("guestId"),
        kind = o.optString("kind"),
        docsCredits = o.optInt("docsCredits"),
        aiCredits = o.optInt("aiCredits"),
        vipUntil = o.optString("vipUntil"),
        canExportDocs = o.optBoolean("canExportDocs"),
        canUseAi = o.optBoolean("canUseAi"),
    )

    /** The request runs on the IO dispatcher; its result is handed back on the main thread, where the screens use it. */
    private suspend fun call(method: String, path: String, token: String? = null, body: JSONObject? = null): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                if (!isConfigured()) throw IllegalStateException("未配置运维后台地址")
                val conn = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = method
                    conn.connectTimeout = 8000
                    conn.readTimeout = 15000
                    conn.setRequestProperty("Accept", "application/json")
                    if (!token.isNullOrBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
                    if (body != null) {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    }
                    val code = conn.responseCode
                    val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
                        ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                    val json = if (text.isBlank()) JSONObject() else JSONObject(text)
                    if (code !in 200..299) throw IOException(json.optString("error").ifBlank { "HTTP $code" })
                    json
                } finally {
                    conn.disconnect()
                }
            }
        }.let { result -> withContext(Dispatchers.Main.immediate) { result } }
}
