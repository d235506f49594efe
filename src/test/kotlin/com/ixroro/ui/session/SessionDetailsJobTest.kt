/*
 * Drives the session details screen end to end under Robolectric against a local Backend. Each
 * test stores the backend's url in PrefManager before startApp, then opens screens from
 * AppNavigator intents and checks button labels, toasts and the intents they start. start and
 * click return the activity after settling for the given milliseconds. started pops the next start
 * Robolectric recorded, so each check has to follow the click it belongs to. signIn goes through
 * the sign-in screen itself and then drains recorded starts, so later checks see only their own.
 * The second and third tests first edit the JSON config the backend serves.
 */
package com.ixroro.ui.session

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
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
import com.ixroro.backend
import com.ixroro.click
import com.ixroro.manager.AppNavigator
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.persistence.PrefManager
import com.ixroro.persistence.fromGraph
import com.ixroro.repositories.data.DataManager
import com.ixroro.settle
import com.ixroro.start
import com.ixroro.startApp
import com.ixroro.ui.auth.AuthenticationActivity
import com.ixroro.ui.feedback.FeedbackView
import com.ixroro.ui.map.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SessionDetailsJobTest {
    private val app: App get() = ApplicationProvider.getApplicationContext()
    private val navigator = AppNavigator()

    @Test
    fun mySchedWaitlistShareAddressFeedbackFilesAndPeople() {
        // use closes the backend when the block ends, even when an assertion inside it fails.
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            startApp(quietMillis = 0, settleMillis = 1500)
            // Signed out, the bar's sign-in button opens the sign-in screen.
            var details = open("s8")
            // click returns the details activity once the tap settles; started then takes that
            // activity's next recorded start and checks that it opens AuthenticationActivity.
            started(click(details, R.id.button_sign_in, 1500), AuthenticationActivity::class.java.name)

            // s8 has one seat: ada takes it, grace is waitlisted, then leaves again.
            signIn("ada@example.com", "secret")
            details = open("s8")
            // The label is read from the activity that click returns, after 1500 ms of settling,
            // so it shows the state after the add.
            assertEquals("Remove from My Sched", click(details, R.id.button_sign_in_authed, 1500).text(R.id.button_sign_in_authed))
            // A data refresh updates the attendees; the session stays in My Sched.
            app.fromGraph<DataManager>().refreshEventData().blockingAwait()
            settle()
            assertEquals("Remove from My Sched", details.text(R.id.button_sign_in_authed))
            signIn("grace@example.com", "secret2")
            details = open("s8")
            click(details, R.id.button_sign_in_authed, 1500)
            assertEquals("This session is full. You are on the waitlist.", ShadowToast.getTextOfLatestToast())
            // A second tap takes grace off the waitlist, so the label returns to its add form.
            assertEquals("Add to My Sched", click(details, R.id.button_sign_in_authed, 1500).text(R.id.button_sign_in_authed))

            // The share tap starts a chooser, so no class is checked; the share intent itself is
            // read from the chooser's EXTRA_INTENT extra.
            val share = started(click(details, R.id.share_container, 1500), null).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The link inside the text is built from the backend url, so the expected text follows
            // whichever backend is running.
            assertEquals("I'm excited to attend \"One-on-one design review\" at Sample Summit 2027. ${backend.url}/s/s8. #samplesummit",
                share.getStringExtra(Intent.EXTRA_TEXT))
            val map = started(click(details, R.id.text_session_address, 1500), MapActivity::class.java.name)
            assertEquals(listOf("Room B", "415 Summer St, Boston, MA"), listOf(map.getStringExtra("title"), map.getStringExtra("address")))
            // 0.0 is the fallback for a missing extra, so this fails if either coordinate was not
            // passed, or if it is exactly zero.
            assertTrue(map.getDoubleExtra("latitude", 0.0) != 0.0 && map.getDoubleExtra("longitude", 0.0) != 0.0)

            // The survey: rate in the dialog, submit, and the answer comes back on the next visit.
            click(details, R.id.feedback_view, 1500)
            // The latest dialog is the survey dialog that the feedback view opened; the cast fails
            // if it is not an AlertDialog.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<View>(R.id.icon_feedback_yes)!!.performClick()
            // The positive button submits the rating picked by the yes icon; settle waits for the
            // request before the toast is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            assertEquals("Successfully submitted feedback for session.", ShadowToast.getTextOfLatestToast())
            // A fresh details activity is opened, so the rating must come from loaded data rather
            // than from the dialog's view state.
            assertEquals(FeedbackRatingType.YES, open("s8").findViewById<FeedbackView>(R.id.feedback_view).selectedRatingType)

            // s1: the stream is locked until 15 minutes before, its file opens, its people show.
            details = open("s1")
            assertEquals("The video stream opens 15 minutes before the session starts.", details.text(R.id.text_video_stream_message))
            val file = Uri.parse("${backend.url}/static/venue-map.png")
            // Robolectric's package manager knows no handlers by default; this entry lets a lookup
            // for the file's view intent find one.
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, file), viewer())
            // findViewHolderForAdapterPosition gives null until the first row is laid out, and !!
            // turns that into a failure.
            details.findViewById<RecyclerView>(R.id.list_files).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(file, shadowOf(details).nextStartedActivity.data)
            // Both containers are flattened into one list of every TextView's text, headers
            // included, so role labels and names are checked together; on failure the list is
            // printed as the message.
            val people = texts(details.findViewById(R.id.role_container)) + texts(details.findViewById(R.id.list_attendees))
            assertTrue(people.toString(), people.containsAll(listOf("Speakers", "Maria Hopper", "Moderators", "Ravi Patel", "GH")))
        }
    }

    @Test
    fun frozenScheduleRefusesChanges_openStreamPlays() {
        // backend lets the block edit the JSON it serves. This one freezes scheduling and changes
        // the stream's minTimeBeforeSessionStart setting.
        val frozen = backend {
            it.getJSONObject("privacy").put("schedulefreeze", true)
            it.getJSONObject("config").getJSONObject("video_stream_privacy").put("minTimeBeforeSessionStart", -1)
        }
        frozen.use { backend ->
            PrefManager(app).baseUrl = backend.url
            startApp(quietMillis = 0, settleMillis = 1500)
            signIn("ada@example.com", "secret")
            click(open("s8"), R.id.button_sign_in_authed, 1500)
            assertEquals("Scheduling for this event has been frozen. Please contact the organizer for more information.",
                ShadowToast.getTextOfLatestToast())
            // A new details activity shows what was stored, so the unchanged label proves that the
            // add was refused.
            assertEquals("Add to My Sched", open("s8").text(R.id.button_sign_in_authed))

            val details = open("s1")
            // With the changed stream setting, s1 shows the play button instead of the locked
            // message it gives under the default config.
            assertEquals(View.VISIBLE, details.findViewById<View>(R.id.button_video_stream).visibility)
            // The stream url travels in the started intent's data; no class name is checked, only
            // the url.
            assertEquals("https://video.example.com/live/keynote", started(click(details, R.id.button_video_stream, 1500), null).dataString)
        }
    }

    @Test
    fun requiredRegistrationLeavesTheEventOnAdd() {
        val required = backend { it.getJSONObject("config").put("registration_required", true) }
        required.use { backend ->
            PrefManager(app).baseUrl = backend.url
            startApp(quietMillis = 0, settleMillis = 1500)
            signIn("ada@example.com", "secret")
            // click returns the details activity; with registration required, the add itself is
            // what sends the user to the event screen.
            val details = click(open("s8"), R.id.button_sign_in_authed, 1500)
            val search = shadowOf(details).nextStartedActivity
            assertTrue(search.component!!.className, search.component!!.className.contains("ui.event"))
            // assertEquals on the flags demands exactly these two, so any other flag added to the
            // intent fails here.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, search.flags)
            assertTrue(details.isFinishing)
        }
    }

    /**
     * Each call starts a new details activity for the id and returns it after 1500 ms of settling.
     */
    private fun open(sessionId: String) = start(navigator.toSessionDetailsIntent(app, sessionId), 1500)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pops the next recorded start. A null className skips the class check, for intents such as
     * the chooser and the stream url.
     */
    private fun started(activity: Activity, className: String?): Intent =
        shadowOf(activity).nextStartedActivity.also { if (className != null) assertEquals(className, it.component?.className) }

    /**
     * Walks children depth first, in order; buttons and other TextView subclasses count as text,
     * and other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A made-up handler entry; only its presence matters to the package manager lookup.
     */
    private fun viewer() = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }

    /** Signs in on the app's sign-in screen, as from the session's sign-in button. */
    private fun signIn(email: String, password: String) {
        val auth = start(navigator.toAuthenticationIntent(app), 1500)
        click(auth, R.id.button_sign_in, 1500)
        auth.findViewById<EditText>(R.id.input_sign_in_email).setText(email)
        auth.findViewById<EditText>(R.id.input_sign_in_password).setText(password)
        click(auth, R.id.button_sign_in_action, 1500)
        // Drains every start that the sign-in flow recorded, so later started checks see only what
        // their own click starts.
        while (shadowOf(app).nextStartedActivity != null) continue
    }
}
