/*
 * Unlike DeepSeek, whose replies are model-generated, this server replies with fixed wording. Each
 * reply is filled with the line above each 答 line as the question (cut to 16 characters), plus the
 * answer and its score. When no line matches, it sends a fixed notice instead.
 */
package com.galnonex.stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

/**
 * Stand-in for the DeepSeek chat-completions API (what DeepSeekClient calls), on 127.0.0.1.
 * POST /chat/completions with "Authorization: Bearer <apiKey>" and a system and a user message. The
 * reply is built from the user message: three points drawn from the lowest-scored answers in it
 * (lines "问：…" / "答：…（N分）"). A missing or wrong key answers 401, missing messages 400.
 */
class DeepSeekStub(private val apiKey: String) : AutoCloseable {
    /** Every request body received, in order. */
    val requests = mutableListOf<JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/chat/completions") { ex ->
            val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            val (status, json) = synchronized(this) { answer(ex.requestMethod, ex.requestHeaders.getFirst("Authorization"), body) }
            val bytes = json.toString().toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(method: String, auth: String?, body: String): Pair<Int, JSONObject> {
        if (method != "POST") return error(405, "method not allowed")
        val request = runCatching { JSONObject(body) }.getOrNull() ?: return error(400, "invalid JSON body")
        requests.add(request)
        if (auth != "Bearer $apiKey") return error(401, "Authentication Fails (invalid API key)")
        val messages = request.optJSONArray("messages") ?: return error(400, "messages is required")
        val byRole = (0 until messages.length()).map { messages.getJSONObject(it) }.associateBy { it.optString("role") }
        val user = byRole["user"]?.optString("content").orEmpty()
        if (byRole["system"] == null || user.isBlank()) return error(400, "a system and a user message are required")

        val lines = user.lines()
        val answers = lines.indices.filter { lines[it].startsWith("答：") }.mapNotNull { i ->
            val m = Regex("答：(.*)（(\\d+)分）").find(lines[i]) ?: return@mapNotNull null
            val question = lines.getOrNull(i - 1)?.removePrefix("问：").orEmpty()
            Triple(question, m.groupValues[1], m.groupValues[2].toInt())
        }.sortedBy { it.third }.take(3)
        val reply = if (answers.isEmpty()) {
            "没读到作答记录：请先完成模拟，再把每题的回答发来。"
        } else {
            answers.mapIndexed { i, (q, a, score) ->
                "${i + 1}. 「${q.take(16)}」你答「$a」只得 $score 分：先说清事实，再点出能证明它的材料。"
            }.joinToString("\n")
        }
        return 200 to JSONObject()
            .put("id", "chatcmpl-stub-${requests.size}")
            .put("object", "chat.completion")
            .put("model", request.optString("model"))
            .put("choices", JSONArray().put(JSONObject().put("index", 0).put("finish_reason", "stop")
                .put("message", JSONObject().put("role", "assistant").put("content", reply))))
    }

    private fun error(status: Int, message: String) =
        status to JSONObject().put("error", JSONObject().put("message", message).put("type", "invalid_request_error"))
}
