/*
 * Runs a JDK HttpServer on a free local port with one context that routes every request by method
 * and path while holding a lock on this object. Any exception thrown while routing becomes a 400
 * carrying its message. Guest and SMS login, flags, pay mode, announcements, legal texts and
 * feedback need no token. Every other route needs a Bearer token issued by a login, and answers
 * 401 without one. Over HTTP, credits come only from redeem codes or from confirming a dev-mode
 * order. A vipUntil of today or later lets consume succeed without spending a credit.
 */
package com.galnonex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID
import kotlin.random.Random

/**
 * Stand-in for the app's ops backend (the server OpsClient talks to), on 127.0.0.1. It keeps in memory
 * what the backend keeps: guest and phone users with tokens, the SMS codes it issued, docs/AI credits
 * and vipUntil, the paywall flags, orders, announcements, the three legal texts and feedback tickets,
 * and computes every answer from that state.
 *
 * Billing stays in force: the pay mode is "live" (prepay answers without mock, nothing is confirmed),
 * no redeem code is valid and both paywall flags are on. Only a test's own call on this object may
 * switch dev pay mode on, add a redeem code, or change flags and credits.
 */
class OpsBackendStub : AutoCloseable {
    class User(val id: Int, var phone: String, val guestId: String, var kind: String) {
        var docs = 0
        var ai = 0
        var vipUntil = ""
    }

    data class Grant(val docs: Int = 0, val ai: Int = 0, val vipDays: Int = 0)
    class Order(val no: String, val user: User, val plan: String, val channel: String, var paid: Boolean = false)
    data class Ticket(val userId: Int?, val body: String, val contact: String)

    @Volatile var paywallDocs = true
    @Volatile var paywallAi = true
    @Volatile var payMode = "live"
    val redeemCodes = mutableMapOf<String, Grant>()
    val announcements = mutableListOf("内测公告" to "快还钱内测中：文书导出与 AI 点评可用兑换码解锁，欢迎在「反馈」里提意见。")
    val legal = mutableMapOf(
        "terms" to ("用户协议" to "（运营后台版）本应用提供小额民间借贷自助工具，输出仅供参考，不构成法律意见。"),
        "privacy" to ("隐私政策" to "（运营后台版）案件草稿默认只保存在本机；登录手机号与反馈内容仅用于提供服务。"),
        "disclaimer" to ("免责声明" to "（运营后台版）本应用不是律师事务所，规则评分与 AI 点评都不是胜诉承诺。"),
    )
    val legalVersion = "2026.07.26"
    val feedback = mutableListOf<Ticket>()
    private val plans = mapOf("docs_case" to Grant(docs = 1), "ai_tip" to Grant(ai = 1))
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val smsCodes = mutableMapOf<String, String>()
    private val orders = mutableMapOf<String, Order>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
    }

    override fun close() = server.stop(0)

    /** The user a token belongs to, or the phone user with that number (for a test's own checks and grants). */
    fun user(tokenOrPhone: String): User? = synchronized(this) { tokens[tokenOrPhone] ?: users.firstOrNull { it.phone == tokenOrPhone } }

    private fun handle(ex: HttpExchange) {
        val (status, json) = try {
            route(ex.requestMethod, ex.requestURI.path, ex)
        } catch (e: Exception) {
            400 to JSONObject().put("error", "请求无效：${e.message}")
        }
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, ex: HttpExchange): Pair<Int, JSONObject> {
        val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }.let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        val caller = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val order = Regex("/api/orders/([^/]+)/(prepay|mock-confirm)").matchEntire(path)
        return when {
            method == "POST" && path == "/api/auth/guest" -> {
                val guestId = body.getString("guestId")
                val u = users.firstOrNull { it.kind == "guest" && it.guestId == guestId } ?: newUser("", guestId, "guest")
                ok(session(u))
            }
            method == "POST" && path == "/api/auth/sms/send" -> {
                val phone = body.getString("phone")
                if (!Regex("1\\d{10}").matches(phone)) return error(400, "手机号格式不正确")
                val code = "%06d".format(Random.nextInt(1_000_000))
                smsCodes[phone] = code
                ok(JSONObject().put("code", code).put("simulated", true))
            }
            method == "POST" && path == "/api/auth/sms/login" -> {
                val phone = body.getString("phone")
                if (smsCodes[phone] == null || smsCodes[phone] != body.getString("code")) return error(401, "验证码错误或已过期")
                smsCodes.remove(phone)
                val u = users.firstOrNull { it.kind == "phone" && it.phone == phone } ?: newUser(phone, "", "phone")
                ok(session(u))
            }
            method == "GET" && path == "/api/config/flags" -> ok(JSONObject().put("paywallDocs", paywallDocs).put("paywallAi", paywallAi))
            method == "GET" && path == "/api/pay/mode" -> ok(JSONObject().put("mode", payMode))
            method == "GET" && path == "/api/announcements" -> ok(JSONObject().put("items", JSONArray().apply {
                announcements.forEach { (t, b) -> put(JSONObject().put("title", t).put("body", b)) }
            }))
            method == "GET" && path.startsWith("/api/legal/") -> {
                val type = path.removePrefix("/api/legal/")
                val (title, text) = legal[type] ?: return error(404, "没有这份协议：$type")
                ok(JSONObject().put("type", type).put("version", legalVersion).put("title", title).put("body", text))
            }
            method == "POST" && path == "/api/feedback" -> {
                val text = body.optString("body").trim()
                if (text.length < 4) return error(400, "反馈内容太短")
                feedback.add(Ticket(caller?.id, text, body.optString("contact")))
                ok(JSONObject().put("ticketId", feedback.size))
            }
            caller == null -> error(401, "未登录或登录已失效")
            method == "GET" && path == "/api/me" -> ok(JSONObject().put("user", profile(caller)))
            method == "POST" && path == "/api/entitlement/consume" -> {
                val kind = body.getString("kind")
                val vip = caller.vipUntil.isNotBlank() && !LocalDate.parse(caller.vipUntil).isBefore(LocalDate.now())
                when {
                    vip -> Unit
                    kind == "docs" && caller.docs > 0 -> caller.docs--
                    kind == "ai" && caller.ai > 0 -> caller.ai--
                    kind != "docs" && kind != "ai" -> return error(400, "未知权益：$kind")
                    else -> return error(402, "次数不足")
                }
                ok(JSONObject().put("user", profile(caller)))
            }
            method == "POST" && path == "/api/entitlement/redeem" -> {
                val grant = redeemCodes.remove(body.getString("code").trim()) ?: return error(404, "兑换码无效或已使用")
                apply(caller, grant)
                ok(JSONObject().put("user", profile(caller)))
            }
            method == "POST" && path == "/api/orders" -> {
                val plan = body.getString("planCode")
                if (plan !in plans) return error(400, "未知套餐：$plan")
                val no = "KHQ" + System.currentTimeMillis() + "-" + (orders.size + 1)
                orders[no] = Order(no, caller, plan, body.optString("channel"))
                ok(JSONObject().put("orderNo", no))
            }
            order != null -> {
                val o = orders[order.groupValues[1]]?.takeIf { it.user === caller } ?: return error(404, "订单不存在")
                if (order.groupValues[2] == "prepay") {
                    val dev = payMode == "dev"
                    ok(JSONObject().put("mock", dev).put("mode", payMode).put("orderNo", o.no)
                        .put("payload", JSONObject().put("channel", o.channel).put("prepayId", "prepay_" + o.no.lowercase())))
                } else {
                    if (payMode != "dev") return error(403, "正式支付模式下不能模拟确认")
                    if (!o.paid) {
                        o.paid = true
                        apply(caller, plans.getValue(o.plan))
                    }
                    ok(JSONObject().put("user", profile(caller)))
                }
            }
            else -> error(404, "没有这个接口：$method $path")
        }
    }

    private fun newUser(phone: String, guestId: String, kind: String) =
        User(users.size + 1, phone, guestId.ifBlank { UUID.randomUUID().toString() }, kind).also { users.add(it) }

    private fun apply(u: User, g: Grant) {
        u.docs += g.docs
        u.ai += g.ai
        if (g.vipDays > 0) u.vipUntil = LocalDate.now().plusDays(g.vipDays.toLong()).toString()
    }

    private fun session(u: User): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = u
        return JSONObject().put("token", token).put("user", profile(u))
    }

    private fun profile(u: User): JSONObject = JSONObject()
        .put("userId", u.id).put("phone", u.phone).put("guestId", u.guestId).put("kind", u.kind)
        .put("docsCredits", u.docs).put("aiCredits", u.ai).put("vipUntil", u.vipUntil)
        .put("canExportDocs", !paywallDocs || u.docs > 0 || u.vipUntil.isNotBlank())
        .put("canUseAi", !paywallAi || u.ai > 0 || u.vipUntil.isNotBlank())

    private fun ok(o: JSONObject) = 200 to o
    private fun error(status: Int, message: String) = status to JSONObject().put("error", message)
}
