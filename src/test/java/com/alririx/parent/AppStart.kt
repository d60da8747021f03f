package com.alririx.parent

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the host's part only. Robolectric, as the device, runs the real
 * ParentApplication and MainActivity against the server stand-in, then the first screen is saved
 * to a PNG whose path is printed. Run by `mvn -Prun test-compile`, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule
    val app = AppHarness()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = ScreenProbe(app).apply { attach(activity) }
        app.awaitUntil { screen.texts().isNotEmpty() }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("screenshot.dir", "target/screenshots"), "first-screen.png")
        png.parentFile!!.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${png.absolutePath}")
    }
}
