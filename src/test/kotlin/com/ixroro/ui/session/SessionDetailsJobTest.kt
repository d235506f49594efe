package com.ixroro.ui.session

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.manager.AppNavigator
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.auth.AuthenticationActivity
import com.ixroro.ui.feedback.FeedbackView
import com.ixroro.ui.map.MapActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SessionDetailsJobTest {
    private val app: App get() = ApplicationProvider.getApplicationContext()
    private val navigator = AppNavigator()

    @Test
    fun mySchedWaitlistShareAddressFeedbackFilesAndPeople() {
        Backend().use { backend ->
            start(backend)
            // Signed out, the bar's sign-in button opens the sign-in screen.
            var details = open("s8")
            started(details.click(R.id.button_sign_in), AuthenticationActivity::class.java.name)

            // s8 has one seat: ada takes it, grace is waitlisted, then leaves again.
            signIn("ada@example.com", "secret")
            details = open("s8")
            assertEquals("Remove from My Sched", details.click(R.id.button_sign_in_authed).text(R.id.button_sign_in_authed))
            signIn("grace@example.com", "secret2")
            details = open("s8")
            details.click(R.id.button_sign_in_authed)
            assertEquals("This session is full. You are on the waitlist.", ShadowToast.getTextOfLatestToast())
            assertEquals("Add to My Sched", details.click(R.id.button_sign_in_authed).text(R.id.button_sign_in_authed))

            val share = started(details.click(R.id.share_container), null).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("I'm excited to attend \"One-on-one design review\" at Sample Summit 2027. ${backend.url}/s/s8. #samplesummit",
                share.getStringExtra(Intent.EXTRA_TEXT))
            val map = started(details.click(R.id.text_session_address), MapActivity::class.java.name)
            assertEquals(listOf("Room B", "415 Summer St, Boston, MA"), listOf(map.getStringExtra("title"), map.getStringExtra("address")))
            assertTrue(map.getDoubleExtra("latitude", 0.0) != 0.0 && map.getDoubleExtra("longitude", 0.0) != 0.0)

            // The survey: rate in the dialog, submit, and the answer comes back on the next visit.
            details.click(R.id.feedback_view)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<View>(R.id.icon_feedback_yes)!!.performClick()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            assertEquals("Successfully submitted feedback for session.", ShadowToast.getTextOfLatestToast())
            assertEquals(FeedbackRatingType.YES, open("s8").findViewById<FeedbackView>(R.id.feedback_view).selectedRatingType)

            // s1: the stream is locked until 15 minutes before, its file opens, its people show.
            details = open("s1")
            assertEquals("The video stream opens 15 minutes before the session starts.", details.text(R.id.text_video_stream_message))
            val file = Uri.parse("${backend.url}/static/venue-map.png")
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, file), viewer())
            details.findViewById<RecyclerView>(R.id.list_files).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(file, shadowOf(details).nextStartedActivity.data)
            val people = texts(details.findViewById(R.id.role_container)) + texts(details.findViewById(R.id.list_attendees))
            assertTrue(people.toString(), people.containsAll(listOf("Speakers", "Maria Hopper", "Moderators", "Ravi Patel", "GH")))
        }
    }

    @Test
    fun frozenScheduleRefusesChanges_openStreamPlays() {
        val frozen = data {
            it.getJSONObject("event").getJSONObject("privacy").put("schedulefreeze", true)
            it.getJSONObject("event").getJSONObject("config").getJSONObject("video_stream_privacy").put("minTimeBeforeSessionStart", -1)
        }
        Backend(frozen).use { backend ->
            start(backend)
            signIn("ada@example.com", "secret")
            open("s8").click(R.id.button_sign_in_authed)
            assertEquals("Scheduling for this event has been frozen. Please contact the organizer for more information.",
                ShadowToast.getTextOfLatestToast())
            assertEquals("Add to My Sched", open("s8").text(R.id.button_sign_in_authed))

            val details = open("s1")
            assertEquals(View.VISIBLE, details.findViewById<View>(R.id.button_video_stream).visibility)
            assertEquals("https://video.example.com/live/keynote", started(details.click(R.id.button_video_stream), null).dataString)
        }
    }

    @Test
    fun requiredRegistrationLeavesTheEventOnAdd() {
        val required = data { it.getJSONObject("event").getJSONObject("config").put("registration_required", true) }
        Backend(required).use { backend ->
            start(backend)
            signIn("ada@example.com", "secret")
            val details = open("s8").click(R.id.button_sign_in_authed)
            val search = shadowOf(details).nextStartedActivity
            assertTrue(search.component!!.className, search.component!!.className.contains("ui.event"))
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, search.flags)
            assertTrue(details.isFinishing)
        }
    }

    private fun open(sessionId: String) = launch(navigator.toSessionDetailsIntent(app, sessionId))

    private fun Activity.click(id: Int) = apply { findViewById<View>(id).performClick(); settle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun started(activity: Activity, className: String?): Intent =
        shadowOf(activity).nextStartedActivity.also { if (className != null) assertEquals(className, it.component?.className) }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun viewer() = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }

    private fun data(edit: (JSONObject) -> Unit): File {
        val sample = File(System.getProperty("stubs.backend", "../stubs/backend"), "sample_event.json")
        return File.createTempFile("event", ".json").apply {
            deleteOnExit()
            writeText(JSONObject(sample.readText()).also(edit).toString())
        }
    }

    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** The app's start: the launcher and each activity it starts, until none follows. */
    private fun start(backend: Backend) {
        PrefManager(app).baseUrl = backend.url
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (next != null) {
            launch(next)
            next = shadowOf(app).nextStartedActivity
        }
    }

    /** Signs in on the app's sign-in screen, as from the session's sign-in button. */
    private fun signIn(email: String, password: String) {
        val auth = launch(navigator.toAuthenticationIntent(app))
        auth.click(R.id.button_sign_in)
        auth.findViewById<EditText>(R.id.input_sign_in_email).setText(email)
        auth.findViewById<EditText>(R.id.input_sign_in_password).setText(password)
        auth.click(R.id.button_sign_in_action)
        while (shadowOf(app).nextStartedActivity != null) continue
    }
}
