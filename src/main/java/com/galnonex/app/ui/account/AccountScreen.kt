/*
 * Builds the account screen, where the user redeems entitlement codes, logs in by phone with a
 * simulated SMS code, continues as a guest or logs out, above a summary of session, credits and
 * paywall rules. All screen state is remembered Compose state inside AccountScreen. Network and
 * entitlement calls run in coroutines from the remembered scope, and each handler that changes the
 * session re-reads SessionStore through accountStatusLine to refresh the summary. A shared busy
 * flag disables the redeem, SMS, login and guest buttons while a request runs, and lastError
 * serves as both progress text and error text.
 */
package com.galnonex.app.ui.account

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.data.OpsClient
import com.galnonex.app.data.SessionStore
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.launch

/**
 * The top-bar button calls onBack directly. BackHandler is created with enabled set to false, so
 * it does not intercept the system back gesture.
 */
@Composable
fun AccountScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    // The phone field is kept to at most 11 digits by its onValueChange filter, and the code field
    // is kept to at most 6.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var redeem by remember { mutableStateOf("") }
    // Holds the code returned by the simulated SMS call, shown under the send button once it is
    // non-blank.
    var debugHint by remember { mutableStateOf("") }
    // Shows progress messages such as the in-flight redeem text as well as failures, so a
    // non-blank value is not always an error.
    var lastError by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // remember computes this once, at first composition. Because SessionStore changes are not
    // observed, every handler that alters the session must reassign status itself.
    var status by remember { mutableStateOf(accountStatusLine(context)) }
    BackHandler(false) { onBack() }
    Scaffold(
        containerColor = khqColors.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TextButton(
                onClick = onBack,
                modifier = Modifier
                    .padding(horizontal = 4.dp, vertical = 4.dp),
            ) { Text("返回") }
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                "账号与权益",
                color = khqColors.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(status, color = khqColors.muted, fontSize = 15.sp, lineHeight = 22.sp)
            if (lastError.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(lastError, color = khqColors.brand, fontSize = 14.sp, lineHeight = 20.sp)
            }
            Spacer(Modifier.height(16.dp))
            Text("兑换码解锁", color = khqColors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Text(
                "文书通示例：KHQ-DEMO01 · AI：KHQ-AI01（各限用一次）",
                color = khqColors.muted,
                fontSize = 13.sp,
            )
            // Input is uppercased and stripped to letters, digits and hyphens. For example,
            // "khq-demo01" becomes "KHQ-DEMO01" and "khq demo01" becomes "KHQDEMO01".
            OutlinedTextField(
                value = redeem,
                onValueChange = { redeem = it.uppercase().filter { c -> c.isLetterOrDigit() || c == '-' } },
                label = { Text("兑换码") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = "兑换码输入框" },
            )
            Spacer(Modifier.height(8.dp))
            // The button is already disabled while the field is blank, so the blank check inside
            // onClick acts only as a second guard.
            Button(
                onClick = {
                    keyboard?.hide()
                    val c = redeem.trim()
                    if (c.isBlank()) {
                        lastError = "请先填写兑换码"
                        return@Button
                    }
                    busy = true
                    lastError = "正在兑换…"
                    scope.launch {
                        // redeem yields a Result. busy is cleared before fold, so both the success
                        // and failure branches re-enable the buttons.
                        val result = EntitlementGate.redeem(context, c)
                        busy = false
                        result.fold(
                            onSuccess = {
                                lastError = ""
                                status = accountStatusLine(context)
                                Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show()
                            },
                            onFailure = {
                                lastError = it.message?.take(80) ?: "兑换失败"
                                Toast.makeText(context, lastError, Toast.LENGTH_LONG).show()
                            },
                        )
                    }
                },
                enabled = !busy && redeem.isNotBlank(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .semantics { contentDescription = "兑换权益" },
                colors = ButtonDefaults.buttonColors(
                    containerColor = khqColors.brand,
                    contentColor = khqColors.onBrand,
                ),
            ) {
                Text("兑换")
            }
            Spacer(Modifier.height(22.dp))
            // The phone login and guest section appears only when OpsClient reports it is
            // configured. The redeem section above is shown either way.
            if (!OpsClient.isConfigured()) {
                Text(
                    "未配置运维后台地址，登录/兑换暂时不可用。可先本地体验填表。",
                    color = khqColors.muted,
                    fontSize = 15.sp,
                )
            } else {
                Text("手机号登录（内测模拟短信）", color = khqColors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                // Pasting "+86 138-0000-0000" keeps digits only, giving "8613800000000", and then
                // the first 11, "86138000000", so a country prefix shifts the number.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) },
                    label = { Text("手机号") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = {
                        if (phone.length != 11) {
                            lastError = "请输入11位手机号"
                            Toast.makeText(context, lastError, Toast.LENGTH_SHORT).show()
                            return@TextButton
                        }
                        busy = true
                        lastError = ""
                        scope.launch {
                            // On success, the Result carries the verification code itself. It is
                            // displayed in debugHint and copied into the code field, so the user
                            // does not need to type it.
                            val result = OpsClient.sendSms(phone)
                            busy = false
                            result.fold(
                                onSuccess = { c ->
                                    debugHint = "内测验证码：$c（模拟短信，非运营商下发）"
                                    code = c
                                    keyboard?.hide()
                                    Toast.makeText(context, "验证码已生成（模拟）", Toast.LENGTH_SHORT).show()
                                },
                                onFailure = {
                                    lastError = it.message?.take(60) ?: "发送失败"
                                    Toast.makeText(context, lastError, Toast.LENGTH_SHORT).show()
                                },
                            )
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .semantics { contentDescription = "获取验证码" },
                ) {
                    Text("获取验证码（模拟下发）")
                }
                if (debugHint.isNotBlank()) {
                    Text(debugHint, color = khqColors.muted, fontSize = 13.sp)
                }
                // The code is capped at 6 digits, while login accepts any length from 4 upward.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    label = { Text("验证码") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        if (phone.length != 11 || code.length < 4) {
                            lastError = "请先填手机号和验证码"
                            Toast.makeText(context, lastError, Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        keyboard?.hide()
                        busy = true
                        lastError = "正在登录…"
                        scope.launch {
                            // The success value is destructured into a session and a profile.
                            // applyUser stores them before accountStatusLine runs, so the
                            // refreshed summary shows the newly logged-in user.
                            val result = OpsClient.loginSms(phone, code)
                            busy = false
                            result.fold(
                                onSuccess = { (sess, prof) ->
                                    EntitlementGate.applyUser(context, sess, prof)
                                    lastError = ""
                                    status = accountStatusLine(context)
                                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show()
                                },
                                onFailure = {
                                    lastError = it.message?.take(60) ?: "登录失败"
                                    Toast.makeText(context, lastError, Toast.LENGTH_LONG).show()
                                },
                            )
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .semantics { contentDescription = "登录账号" },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = khqColors.brand,
                        contentColor = khqColors.onBrand,
                    ),
                ) {
                    Text("登录")
                }
                Spacer(Modifier.height(12.dp))
                TextButton(
                    onClick = {
                        busy = true
                        lastError = ""
                        scope.launch {
                            // The outcome of ensureSession is not inspected. busy is cleared, the
                            // status refreshed and the guest toast shown in every case once the
                            // call returns.
                            EntitlementGate.ensureSession(context)
                            busy = false
                            status = accountStatusLine(context)
                            Toast.makeText(context, "已以游客身份继续", Toast.LENGTH_SHORT).show()
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    Text("游客继续使用")
                }
            }
            // This reads SessionStore during composition. It takes effect after login or logout
            // because reassigning status triggers the recomposition that evaluates it again.
            if (SessionStore.isLoggedIn(context) && SessionStore.kind(context) == "phone") {
                Spacer(Modifier.height(16.dp))
                // This button has no enabled condition, so it stays clickable while busy is true.
                // It clears the session synchronously, without a coroutine.
                TextButton(
                    onClick = {
                        SessionStore.clearSession(context)
                        lastError = ""
                        status = accountStatusLine(context)
                        Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    Text("退出登录")
                }
            }
            Spacer(Modifier.height(48.dp))
        }
    }
}

/**
 * Builds a three-line summary: who is signed in, the remaining docs and AI credits with the VIP
 * end, and which features are behind the paywall.
 */
private fun accountStatusLine(context: Context): String {
    // Three cases: no session, a session whose kind is "phone" (shown with its number), and any
    // other kind, which is treated as guest mode.
    val who = if (!SessionStore.isLoggedIn(context)) {
        "未同步账号"
    } else if (SessionStore.kind(context) == "phone") {
        "已登录 ${SessionStore.phone(context)}"
    } else {
        "游客模式"
    }
    val docs = SessionStore.docsCredits(context)
    val ai = SessionStore.aiCredits(context)
    val vip = SessionStore.vipUntil(context)
    // Order matters here. The both-off and both-on cases are tested first, so the third branch is
    // reached only when docs alone are paywalled and the else branch only when AI alone is. For
    // example, paywallDocs true with paywallAi false selects the third branch.
    val rule = when {
        !SessionStore.paywallDocs(context) && !SessionStore.paywallAi(context) -> "文书导出与 AI 点评当前可直接用"
        SessionStore.paywallDocs(context) && SessionStore.paywallAi(context) -> "文书导出、AI 点评需次数或会员（可用兑换码）"
        SessionStore.paywallDocs(context) -> "文书导出需次数或会员；AI 点评当前可直接用"
        else -> "AI 点评需次数或会员；文书导出当前可直接用"
    }
    // A blank vipUntil is shown as the "无" placeholder. The counts are interpolated as
    // SessionStore returns them.
    return "$who\n文书次数 $docs · AI次数 $ai · 会员至 ${vip.ifBlank { "无" }}\n$rule"
}
