/*
 * Takes the event-level gates from the app's start: the passwall, the passwall that also asks for
 * sign-in, and the invite-only login with its links and its no-access view. Each test starts a
 * local server whose event JSON is edited in the backend lambda, and that edit decides which gate
 * the start leads to; the app is then run until that gate's activity appears. clickSpan taps links
 * inside text directly through their ClickableSpan, and started or startedForResult read the
 * activity each step opens.
 */
package com.ixroro.ui.event

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixroro.AppTestRunner
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.start
import com.ixroro.startAppUntil
import com.ixroro.started
import com.ixroro.startedForResult
import com.ixroro.waitFor
import com.ixroro.ui.account.WebViewActivity
import com.ixroro.ui.auth.AuthenticationActivity
import com.ixroro.ui.auth.ResetPasswordActivity
import com.ixroro.ui.event.auth.EventAuthPasswallActivity
import com.ixroro.ui.event.login.EventAuthActivity
import com.ixroro.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class EventAuthJobTest {

    /** Job 4: the app's start leads to the passwall; a wrong secret is refused, the right one opens the schedule. */
    @Test
    fun passwallUnlocksTheEvent() {
        // Setting privacy.passwall in the served event makes the app's start end on the passwall
        // screen.
        backend { it.getJSONObject("privacy").put("passwall", true) }.use { backend ->
            val passwall = startAppUntil(backend, EventAuthPasswallActivity::class.java)

            passwall.findViewById<EditText>(R.id.input_passwall).setText("wrong")
            passwall.findViewById<TextView>(R.id.button_passwall_sign_in).performClick()
            // waitFor polls until a toast has been shown and returns its text.
            assertEquals("Password is incorrect. Please correct and try again.", waitFor { ShadowToast.getTextOfLatestToast() })

            Thread.sleep(300)
            // The right secret for the served event.
            passwall.findViewById<EditText>(R.id.input_passwall).setText("open-sesame")
            passwall.findViewById<TextView>(R.id.button_passwall_sign_in).performClick()
            // Home must be started; the passwall finishes behind it.
            started(HomeActivity::class.java)
            assertTrue(passwall.isFinishing)
        }
    }

    /**
     * Job 4 where the event asks signed-out visitors to register: the passwall sends them to sign in
     * first; once signed in, the app opens the schedule.
     */
    @Test
    fun passwallAsksForSignInWhenRegistrationIsRequired() {
        // Both config flags are set, registration required and the registration flow shown, so a
        // signed-out visitor is sent to sign in after the passwall.
        backend {
            it.getJSONObject("privacy").put("passwall", true)
            it.getJSONObject("config").put("registration_required", true).put("show_registration_flow", true)
        }.use { backend ->
            val passwall = startAppUntil(backend, EventAuthPasswallActivity::class.java)
            passwall.findViewById<EditText>(R.id.input_passwall).setText("open-sesame")
            passwall.findViewById<TextView>(R.id.button_passwall_sign_in).performClick()
            // The passwall starts sign-in for a result, and the request is kept to return that
            // result below.
            val signIn = startedForResult(passwall, AuthenticationActivity::class.java)
            val auth = start(signIn) as AuthenticationActivity
            auth.findViewById<EditText>(R.id.input_sign_in_email).setText("grace")
            auth.findViewById<EditText>(R.id.input_sign_in_password).setText("secret2")
            auth.findViewById<View>(R.id.button_sign_in_action).performClick()
            waitFor { auth.takeIf { it.isFinishing } }
            // Without this the passwall would never hear that sign-in finished and would not open
            // home.
            shadowOf(passwall).receiveResult(signIn, shadowOf(auth).resultCode, null)
            started(HomeActivity::class.java)
        }
    }

    /**
     * Job 5: an invite-only event leads to its login; contact the organiser and forgot password open
     * their screens, a wrong password is refused, the invited account's opens the schedule.
     */
    @Test
    fun eventLoginSignsInToInviteOnlyEvent() {
        // privacy.conf marks the event invite-only, so the start leads to the event's own login
        // screen.
        backend { it.getJSONObject("privacy").put("conf", true) }.use { backend ->
            val login = startAppUntil(backend, EventAuthActivity::class.java)
            assertEquals(View.GONE, login.findViewById<View>(R.id.button_google_sign_in).visibility)

            // The subtitle's first link opens the organiser's contact page in the web view, at the
            // server's /contact address.
            clickSpan(login.findViewById(R.id.text_subtitle_invite_only))
            val contact = started(WebViewActivity::class.java)
            assertEquals("${backend.url}/contact", contact.getStringExtra("extra:url"))

            // Typed before the reset link is tapped, so it is passed on to the reset screen
            // together with the server's address.
            login.findViewById<EditText>(R.id.input_email).setText("ada@example.com")
            clickSpan(login.findViewById(R.id.text_invite_only_reset))
            val reset = started(ResetPasswordActivity::class.java)
            assertEquals(backend.url, reset.getStringExtra("BaseUrl"))
            assertEquals("ada@example.com", reset.getStringExtra("Email"))

            login.findViewById<EditText>(R.id.input_password).setText("wrong")
            login.findViewById<View>(R.id.button_invite_sign_in).performClick()
            // A wrong password shows this toast, not a dialog.
            assertEquals("Please check email and password and try again.", waitFor { ShadowToast.getTextOfLatestToast() })

            Thread.sleep(300)
            // The invited account's correct password opens the schedule and closes the login.
            login.findViewById<EditText>(R.id.input_password).setText("secret")
            login.findViewById<View>(R.id.button_invite_sign_in).performClick()
            started(HomeActivity::class.java)
            assertTrue(login.isFinishing)
        }
    }

    /**
     * Job 5, an account that is not on the guest list: its right password ends on the "no access"
     * view, whose links contact the organiser and go back to the search.
     */
    @Test
    fun uninvitedAccountSeesNoAccessView() {
        backend { it.getJSONObject("privacy").put("conf", true) }.use { backend ->
            val login = startAppUntil(backend, EventAuthActivity::class.java)
            // This account exists and its password is right, but it is not on the event's guest
            // list.
            login.findViewById<EditText>(R.id.input_email).setText("grace@example.com")
            login.findViewById<EditText>(R.id.input_password).setText("secret2")
            login.findViewById<View>(R.id.button_invite_sign_in).performClick()

            // waitFor returns the error view once it is shown.
            val error = waitFor { login.findViewById<TextView>(R.id.text_sign_in_error).takeIf { it.isShown } }
            assertEquals(login.getString(R.string.event_auth_sign_in_unauthorized), error.text.toString())
            // The main form is made invisible while the no-access view shows.
            assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.layout_main).visibility)

            clickSpan(error)
            assertEquals("${backend.url}/contact", started(WebViewActivity::class.java).getStringExtra("extra:url"))
            // The error text's second link goes back to the search, which finishes the login
            // screen.
            clickSpan(error, 1)
            assertTrue(login.isFinishing)
        }
    }
}

/**
 * Calls the index-th ClickableSpan in the text directly, with no touch events; index 0 is the
 * first link getSpans returns. The cast throws ClassCastException when the text is not Spanned,
 * and an index beyond the links throws ArrayIndexOutOfBoundsException.
 */
internal fun clickSpan(view: TextView, index: Int = 0) {
    val text = view.text as Spanned
    text.getSpans(0, text.length, ClickableSpan::class.java)[index].onClick(view)
}
