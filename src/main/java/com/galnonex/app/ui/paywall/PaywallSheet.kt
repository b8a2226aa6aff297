/*
 * Shows a modal unlock dialog that offers two paths to an entitlement: paid purchase through a
 * channel, or entry of a redemption code. On first composition it asks OpsClient for the pay mode,
 * which only changes the explanatory text and button labels, since both modes call the same
 * purchase path. Purchase and redemption each run on the composition's coroutine scope and share
 * one busy flag, so only one request at a time is possible. A success shows a toast and then calls
 * onUnlocked, and a failure shows the exception message; closing the sheet is left to the caller.
 */
package com.galnonex.app.ui.paywall

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.galnonex.app.data.EntitlementGate
import com.galnonex.app.data.OpsClient
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.launch

/**
 * planCode is passed only to purchase, and redemption sends only the code, so a caller that
 * changes planCode does not affect what a code unlocks.
 */
@Composable
fun PaywallSheet(
    title: String,
    priceHint: String,
    demoCodeHint: String,
    onUnlocked: () -> Unit,
    onDismiss: () -> Unit,
    dismissLabel: String = "以后再说",
    planCode: String = "docs_case",
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Starts as "dev" so the development-mode buttons show until fetchPayMode returns, which means
    // the labels can switch while the dialog is open.
    var payMode by remember { mutableStateOf("dev") }
    var statusMsg by remember { mutableStateOf("") }

    // The Unit key runs the fetch once per time the sheet enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        payMode = OpsClient.fetchPayMode()
    }

    // Shared by both channel buttons; channel is passed through unchanged as "wechat" or "alipay".
    fun pay(channel: String) {
        busy = true
        // Clears a previous failure so an old message is not shown while the new attempt is
        // pending.
        statusMsg = ""
        scope.launch {
            val result = EntitlementGate.purchase(ctx, planCode, channel)
            // busy is reset before the result is inspected, so the buttons are enabled again
            // whether the call succeeded or failed.
            busy = false
            result.onSuccess {
                Toast.makeText(ctx, "已解锁", Toast.LENGTH_SHORT).show()
                onUnlocked()
            }.onFailure { e ->
                statusMsg = e.message?.take(80) ?: "支付失败"
                Toast.makeText(ctx, statusMsg, Toast.LENGTH_LONG).show()
            }
        }
    }

    // The dismiss button below stays enabled while busy; if the caller removes the sheet then, the
    // remembered scope is cancelled with it and a pending onUnlocked never runs.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(khqColors.surface)
                .padding(20.dp),
        ) {
            Text(
                text = title,
                color = khqColors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = priceHint,
                color = khqColors.muted,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(10.dp))
            // Any pay mode other than exactly "dev", including an unexpected value, falls through
            // to the production wording.
            if (payMode == "dev") {
                Text(
                    text = "当前为开发态支付（模拟确认，不扣真实款项）。正式上架前也会保留兑换码。",
                    color = khqColors.muted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = { pay("wechat") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("开发态 · 微信支付（模拟）")
                }
                TextButton(
                    onClick = { pay("alipay") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("开发态 · 支付宝（模拟）")
                }
            } else {
                Text(
                    text = "正式支付：将调起微信/支付宝（需 App 已绑定开放平台与商户）。也可使用兑换码。",
                    color = khqColors.muted,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = { pay("wechat") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("微信支付")
                }
                TextButton(
                    onClick = { pay("alipay") },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("支付宝")
                }
            }
            // Only purchase failures set statusMsg; redemption errors appear only as a toast.
            if (statusMsg.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(statusMsg, color = khqColors.muted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            Text(
                text = "或使用兑换码。$demoCodeHint",
                color = khqColors.muted,
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.uppercase() },
                label = { Text("兑换码") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = {
                    busy = true
                    scope.launch {
                        val result = EntitlementGate.redeem(ctx, code.trim())
                        busy = false
                        result.onSuccess {
                            Toast.makeText(ctx, "已解锁", Toast.LENGTH_SHORT).show()
                            onUnlocked()
                        }.onFailure { e ->
                            Toast.makeText(
                                ctx,
                                e.message?.take(50) ?: "兑换失败",
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && code.isNotBlank(),
            ) {
                Text("兑换码解锁")
            }
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(dismissLabel, color = khqColors.muted)
            }
        }
    }
}
