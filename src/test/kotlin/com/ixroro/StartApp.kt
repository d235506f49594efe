package com.ixroro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ixroro.persistence.PrefManager
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
        Backend().use { backend ->
            val app = ApplicationProvider.getApplicationContext<App>()
            PrefManager(app).baseUrl = backend.url
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity = startActivity(launch)
            var quietSince = System.currentTimeMillis()
            val end = quietSince + 60_000
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 4_000) {
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(app).nextStartedActivity
                if (next != null) {
                    activity = startActivity(next)
                    quietSince = System.currentTimeMillis()
                }
                Thread.sleep(50)
            }
            val root = activity.window.decorView
            println("On screen: ${activity.javaClass.name}")
            texts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(System.getProperty("start.png", "target/screen.png")).absoluteFile
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $png")
        }
    }

    private fun startActivity(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
