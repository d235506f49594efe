/*
 * A single JUnit test under AppTestRunner on a fixed emulated screen with native graphics, so
 * drawing the decor view produces real pixels; each step depends on the one before it.
 */
package com.ixroro

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.ixroro.persistence.PrefManager
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the host's part only. Starts the backend stand-in, points the app's stored
 * base-URL setting at it, launches the manifest's launcher activity, follows the activities the app
 * starts until it settles, then prints the screen's texts and saves a PNG of it. Not part of the
 * test run (surefire excludes it); `build/start.sh` runs it.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        // use closes the Backend, stopping the server, even when a step throws.
        Backend().use { backend ->
            val app = ApplicationProvider.getApplicationContext<App>()
            PrefManager(app).baseUrl = backend.url
            // A 4 s quiet window, longer than the 3 s default, before the final screen is taken.
            val activity = startApp(quietMillis = 4_000)
            val root = activity.window.decorView
            println("On screen: ${activity.javaClass.name}")
            texts(root).forEach { println("  $it") }
            // Sized to the laid-out decor view; at xxhdpi (3x) the 411 by 891 dp screen is up to
            // 1233 by 2673 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path comes from the start.png system property, defaulting to target/screen.png;
            // absoluteFile makes the printed path unambiguous.
            val png = File(System.getProperty("start.png", "target/screen.png")).absoluteFile
            // The quality of 100 is ignored for PNG, which is lossless.
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $png")
        }
    }
}
