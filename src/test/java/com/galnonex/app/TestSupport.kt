package com.galnonex.app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.galnonex.app.data.DeepSeekClient
import com.galnonex.app.data.OpsClient
import com.galnonex.app.data.SessionStore
import com.galnonex.stubs.DeepSeekStub
import com.galnonex.stubs.OpsBackendStub
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** MainActivity under the compose rule. */
fun appRule(): AppRule = createAndroidComposeRule(MainActivity::class.java)

const val TEST_KEY = "sk-test-khq"

/**
 * Runs before MainActivity starts: the stand-ins from stubs/ on 127.0.0.1, the clients' settings
 * (the backend only when [connected]; the model's address always, its key left unset), and the
 * stored agreement when [agreed].
 */
class StubEnv(private val agreed: Boolean = true, private val connected: Boolean = false) : ExternalResource() {
    lateinit var ops: OpsBackendStub
    lateinit var model: DeepSeekStub
    val ctx: Context get() = ApplicationProvider.getApplicationContext<Application>()

    override fun before() {
        // FileProvider keeps the paths of the first app it served; each test has a new data dir
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        ops = OpsBackendStub()
        model = DeepSeekStub(TEST_KEY)
        OpsClient.baseUrl = if (connected) ops.url else ""
        DeepSeekClient.baseUrl = model.url
        DeepSeekClient.apiKey = BuildConfig.DEEPSEEK_API_KEY
        if (agreed) SessionStore.markAgreed(ctx)
    }

    override fun after() {
        OpsClient.baseUrl = ""
        DeepSeekClient.baseUrl = ""
        DeepSeekClient.apiKey = BuildConfig.DEEPSEEK_API_KEY
        ops.close()
        model.close()
    }
}

fun AppRule.waitForText(text: String, substring: Boolean = false, millis: Long = 10_000) =
    waitUntil(millis) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Waits until [condition] holds, letting the main looper run in between (results come back there). */
fun AppRule.settle(millis: Long = 10_000, condition: () -> Boolean) = waitUntil(millis) {
    waitForIdle()
    condition()
}

/** The first node showing [text], scrolled into view where it sits in a scrolling column. */
fun AppRule.node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitForText(text, substring)
    return onAllNodesWithText(text, substring = substring)[0].also { runCatching { it.performScrollTo() } }
}

fun AppRule.tap(text: String, substring: Boolean = false) {
    node(text, substring).performClick()
    waitForIdle()
}

fun AppRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun clipText(ctx: Context): String =
    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

fun nextStarted(ctx: Context): Intent? = shadowOf(ctx.applicationContext as Application).nextStartedActivity

@Suppress("DEPRECATION")
fun Intent.chosen(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

