package com.galnonex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.galnonex.app.data.DeepSeekClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the stand-ins from stubs/ on 127.0.0.1, then MainActivity under Robolectric,
 * and a PNG of the first screen in target/screen.png. Not a test (surefire's patterns skip it):
 * run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val env = StubEnv(agreed = false, connected = true)
    @get:Rule(order = 1) val rule = appRule()

    @Test
    fun start() {
        DeepSeekClient.apiKey = TEST_KEY
        rule.waitForText("使用前请阅读并同意")
        rule.waitForText("（运营后台版）", substring = true)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started with the stand-ins at ${env.ops.url} and ${env.model.url}; screen: ${png.absolutePath}")
    }
}
