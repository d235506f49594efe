/*
 * Starts SplashActivity under Robolectric and follows where it leads. waitFor polls until the next
 * recorded start, dialog or toast appears, because the splash moves on after setup() has returned.
 * The first test runs with a live Backend and then again after closing it. The second sets a
 * remote config default that forces the update dialog and uses no backend.
 */
package com.ixroro.ui.splash

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.persistence.PrefManager
import com.ixroro.texts
import com.ixroro.ui.home.HomeActivity
import com.ixroro.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class StartJobTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Job 1 (and issues 7/8): App.onCreate ran to its end, the manifest's launcher is the splash,
     * injected and shown; the sample event is public, so it goes on to the schedule. The event is
     * stored then, and the next start goes straight to the schedule without the backend.
     */
    @Test
    fun launcherShowsSplashThenSchedule_storedEventGoesStraightThere() {
        WorkManager.getInstance(app) // throws unless App.onCreate reached its last step
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            // The launch intent comes from the merged manifest, so this fails unless some activity
            // is declared as the launcher.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            splash.appForceUpdateManager // throws unless injected
            // The content view of the splash window; texts gathers every string below it so the
            // app name can be found.
            val title = splash.window.decorView.findViewById<View>(android.R.id.content)!!
            assertTrue(texts(title).contains(app.getString(R.string.app_name_release)))

            // waitFor keeps polling until the splash records its next start, which arrives later
            // than setup() returns.
            assertEquals(HomeActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)
            assertTrue(splash.isFinishing)

            backend.close()
            Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
            assertEquals(HomeActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component!!.className)
        }
    }

    /** A required update (remote config) stops the start at its dialog; its button asks Play, which is missing here. */
    @Test
    fun requiredUpdateStopsTheStartAtItsDialog() {
        val update = JSONObject().put("title", "Update needed").put("message", "Please update")
            .put("type", "required").put("minVersionCode", Int.MAX_VALUE)
        // The config object answers reads from its defaults, so this is the value the splash reads
        // for the update check.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("android_version_update" to update.toString()))
        Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        // The nullable cast lets waitFor keep polling while no dialog exists yet.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("Please update", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The app's own error string is shown when no store app can be opened.
        assertEquals(app.getString(R.string.force_update_error), waitFor { ShadowToast.getTextOfLatestToast() })
        // No start at all: neither a store page nor the schedule.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
