/*
 * Exports every catalog template and checks each one. The file must be in the cache's word
 * directory, it must be a zip whose document.xml contains the title, the share URI must point at
 * it, and the confirmation toast must show.
 */
package com.galnonex.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galnonex.app.data.WordTemplateExporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplatesTest {
    @get:Rule(order = 0) val env = StubEnv()
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun eachTemplateIsCopiedToCacheAndSharedAsADocx() {
        rule.tap("空白文书模板")
        WordTemplateExporter.catalog.forEachIndexed { i, tpl ->
            rule.onAllNodesWithText("导出空白 Word")[i].performScrollTo().performClick()
            rule.waitForIdle()
            val file = File(env.ctx.cacheDir, "word/${tpl.exportFileName}")
            // A .docx is a zip; the body text sits in word/document.xml as UTF-8.
            val xml = ZipFile(file).use { z -> z.getInputStream(z.getEntry("word/document.xml")).readBytes().toString(Charsets.UTF_8) }
            assertTrue(xml.contains(tpl.title))
            // nextStarted takes each started intent off the queue, so every round sees only its
            // own share.
            val chooser = nextStarted(env.ctx)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val uri = chooser.chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals(listOf("word", tpl.exportFileName), uri.pathSegments)
            assertEquals("已导出 Word，请用 WPS/Word 打开填写", latestToast())
        }
    }
}
