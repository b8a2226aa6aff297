/*
 * Shows a feedback form with a required message field and an optional contact field, and submits
 * both through OpsClient. Submitting first checks that the trimmed message has at least 4
 * characters and that OpsClient is configured. It then sets busy, which disables the submit
 * button, and sends the request in a coroutine along with the session token. On success the
 * message is cleared and the screen leaves through onBack. On failure a toast shows the error. The
 * system back gesture and the top button both call onBack.
 */
package com.galnonex.app.ui.feedback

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnonex.app.data.OpsClient
import com.galnonex.app.data.SessionStore
import com.galnonex.app.ui.theme.khqColors
import kotlinx.coroutines.launch

/**
 * 「意见反馈」页：向运维后台提交反馈工单。
 */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to the composition, so leaving the screen cancels any submit still in
    // progress.
    val scope = rememberCoroutineScope()
    BackHandler(onBack = onBack)
    // remember (not rememberSaveable) means a configuration change such as rotation discards the
    // typed text.
    var body by remember { mutableStateOf("") }
    // The contact field is prefilled once, from the stored phone, on first composition. Edits here
    // are never written back to SessionStore.
    var contact by remember { mutableStateOf(SessionStore.phone(context)) }
    var busy by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = khqColors.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TextButton(
                onClick = onBack,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            ) { Text("< 返回") }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Text(
                "意见反馈",
                color = khqColors.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "卡点、错字、法院要求差异都可以说。我们会在运维后台看到工单。",
                color = khqColors.muted,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = body,
                onValueChange = { body = it.take(2000) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp),
                label = { Text("反馈内容（必填）") },
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = contact,
                onValueChange = { contact = it.take(80) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("微信/手机（选填）") },
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            TextButton(
                onClick = {
                    if (body.trim().length < 4) {
                        Toast.makeText(context, "请至少写 4 个字", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    if (!OpsClient.isConfigured()) {
                        Toast.makeText(context, "未配置运维后台地址，无法提交", Toast.LENGTH_LONG).show()
                        return@TextButton
                    }
                    busy = true
                    scope.launch {
                        // A blank stored token is sent as null rather than as an empty string.
                        val tok = SessionStore.token(context).ifBlank { null }
                        val r = OpsClient.submitFeedback(
                            token = tok,
                            body = body.trim(),
                            contact = contact.trim(),
                        )
                        // busy is reset before either branch, so the button re-enables after both
                        // success and failure.
                        busy = false
                        if (r.isSuccess) {
                            Toast.makeText(context, "已提交，感谢反馈", Toast.LENGTH_SHORT).show()
                            // The message is cleared before onBack runs.
                            body = ""
                            onBack()
                        } else {
                            // The error text is cut to 40 characters. A generic message is used
                            // when there is no exception or it has no message.
                            Toast.makeText(
                                context,
                                r.exceptionOrNull()?.message?.take(40) ?: "提交失败",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("提交给运维")
            }
        }
    }
}
