/*
 * Shows a consent screen with three legal documents (terms, privacy, disclaimer) as tabs, and lets
 * the user continue only after ticking a checkbox. Each title and body starts from the built-in
 * LegalTexts values. When OpsClient is configured, they are replaced once by fetched versions.
 * Confirming stores the agreement through SessionStore and then calls onAgreed.
 */
package com.galnonex.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnonex.app.data.LegalTexts
import com.galnonex.app.data.OpsClient
import com.galnonex.app.data.SessionStore
import com.galnonex.app.ui.theme.khqColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AgreementGate(onAgreed: () -> Unit) {
    val context = LocalContext.current
    // Starts unticked, so the confirm button is disabled until the user ticks the box. Plain
    // remember keeps this only while the composable stays in composition; it is not saved across
    // activity recreation.
    var checked by remember { mutableStateOf(false) }
    // Index into titles and bodies: 0 is terms, 1 is privacy and 2 is disclaimer.
    var tab by remember { mutableStateOf(0) }
    var termsBody by remember { mutableStateOf(LegalTexts.termsBody) }
    var privacyBody by remember { mutableStateOf(LegalTexts.privacyBody) }
    var disclaimerBody by remember { mutableStateOf(LegalTexts.disclaimerBody) }
    var termsTitle by remember { mutableStateOf(LegalTexts.termsTitle) }
    var privacyTitle by remember { mutableStateOf(LegalTexts.privacyTitle) }
    var disclaimerTitle by remember { mutableStateOf(LegalTexts.disclaimerTitle) }

    // 启动时从运营后台拉最新文本，失败时留用内置兜底
    LaunchedEffect(Unit) {
        // When OpsClient is not configured, no request is made and the built-in texts stay on
        // screen.
        if (OpsClient.isConfigured()) {
            // The three fetches run one after another off the main thread, inside a single
            // coroutine keyed on Unit, so they run once per entry into composition.
            withContext(Dispatchers.IO) {
                // A null result leaves that document unchanged. Title and body are checked
                // separately, so a response with a blank title but a filled body updates only the
                // body.
                OpsClient.fetchLegal("terms")?.let { r ->
                    if (r.title.isNotBlank()) termsTitle = r.title
                    if (r.body.isNotBlank()) termsBody = r.body
                }
                OpsClient.fetchLegal("privacy")?.let { r ->
                    if (r.title.isNotBlank()) privacyTitle = r.title
                    if (r.body.isNotBlank()) privacyBody = r.body
                }
                OpsClient.fetchLegal("disclaimer")?.let { r ->
                    if (r.title.isNotBlank()) disclaimerTitle = r.title
                    if (r.body.isNotBlank()) disclaimerBody = r.body
                }
            }
        }
    }

    // Both lists must keep the same order as the tab indices. For example, tab 1 shows
    // privacyTitle highlighted and privacyBody below it.
    val titles = listOf(termsTitle, privacyTitle, disclaimerTitle)
    val bodies = listOf(termsBody, privacyBody, disclaimerBody)

    Column(
        Modifier.fillMaxSize().background(khqColors.background).statusBarsPadding().navigationBarsPadding().padding(20.dp),
    ) {
        Text("使用前请阅读并同意", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = khqColors.ink)
        Text(
            "版本 ${SessionStore.CURRENT_LEGAL_BUNDLE} · 非正式法律意见",
            Modifier.padding(top = 6.dp, bottom = 12.dp),
            fontSize = 13.sp,
            color = khqColors.muted,
        )
        Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
            // Tabs are created from titles, so tab can only take the values 0 to 2, and
            // bodies[tab] stays in range.
            titles.forEachIndexed { i, t ->
                TextButton(onClick = { tab = i }) {
                    Text(
                        t,
                        fontSize = 14.sp,
                        fontWeight = if (tab == i) FontWeight.SemiBold else FontWeight.Normal,
                        color = if (tab == i) khqColors.brand else khqColors.muted,
                    )
                }
            }
        }
        // weight(1f) gives the scrolling text all the height left between the header and the
        // checkbox row, so the confirm button stays visible. A single scroll state is shared by
        // all tabs, so switching tabs keeps the current scroll offset.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = bodies[tab],
                fontSize = 15.sp,
                lineHeight = 24.sp,
                color = khqColors.ink,
            )
        }
        Row(Modifier, Arrangement.Start, Alignment.CenterVertically) {
            Checkbox(checked = checked, onCheckedChange = { checked = it })
            Text("我已阅读并同意以上协议", fontSize = 15.sp, color = khqColors.ink)
        }
        Spacer(Modifier.height(8.dp))
        // The click handler checks checked again, on top of enabled. markAgreed runs before
        // onAgreed, so the agreement is already stored when the caller moves on.
        TextButton(
            onClick = { if (checked) { SessionStore.markAgreed(context); onAgreed() } },
            enabled = checked,
            modifier = Modifier.fillMaxWidth().background(if (checked) khqColors.brand else khqColors.line).padding(vertical = 4.dp),
        ) {
            Text(
                "同意并进入",
                color = if (checked) khqColors.onBrand else khqColors.muted,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
