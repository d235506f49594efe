/*
 * Takes the general sign-in screen through sign-in, sign-up and password reset against a local
 * server, starting each flow the way the home screen does. Home starts the authentication screen
 * for a result; the test builds that screen from the recorded request, waits on it with waitFor,
 * and hands its result back to home through the shadow, since Robolectric does not deliver it by
 * itself. Server answers appear as alert dialogs, which dialog() waits for and message() reads,
 * and a 300 ms pause comes before each repeated submit.
 */
package com.ixroro.ui.auth

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.start
import com.ixroro.startAppUntil
import com.ixroro.started
import com.ixroro.startedForResult
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.navigation.NavItem
import com.ixroro.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class AuthJobTest {

    /**
     * Job 6, sign in: from the schedule the app opens its sign-in screen; Google is hidden without
     * Play services and change event in this single-event app; a wrong password shows the server's
     * message, the right one returns to the app, which opens My account.
     */
    @Test
    fun signInReturnsToMyAccount() {
        backend().use { backend ->
            val home = startAppUntil(backend, HomeActivity::class.java)
            home.launchAuth()
            // The request intent is kept because the result must be returned under the same intent
            // at the end.
            val request = startedForResult(home, AuthenticationActivity::class.java)
            val auth = start(request) as AuthenticationActivity
            // takeIf yields null while the group is hidden, so waitFor keeps polling until the
            // base buttons show.
            waitFor { auth.findViewById<View>(R.id.group_base).takeIf { it.visibility == View.VISIBLE } }
            assertEquals(View.GONE, auth.findViewById<View>(R.id.button_change_events).visibility)

            auth.findViewById<View>(R.id.button_sign_in).performClick()
            waitFor { auth.findViewById<View>(R.id.group_sign_in).takeIf { it.visibility == View.VISIBLE } }
            assertEquals(View.GONE, auth.findViewById<View>(R.id.button_google_sign_in).visibility)
            // A wrong password is refused by the server, whose message shows in a dialog.
            auth.findViewById<EditText>(R.id.input_sign_in_email).setText("ada")
            auth.findViewById<EditText>(R.id.input_sign_in_password).setText("wrong")
            auth.findViewById<View>(R.id.button_sign_in_action).performClick()
            assertEquals("Invalid e-mail or password.", message(dialog()))

            // Pause before submitting again on the same screen.
            Thread.sleep(300)
            auth.findViewById<EditText>(R.id.input_sign_in_password).setText("secret")
            auth.findViewById<View>(R.id.button_sign_in_action).performClick()
            waitFor { auth.takeIf { it.isFinishing } }
            // The result code is the ordinal of the authentication result enum, not a standard
            // Activity result code.
            assertEquals(AuthenticationResult.AUTHENTICATION_COMPLETE.ordinal, shadowOf(auth).resultCode)

            // Delivers the finished screen's result to home as onActivityResult; without it home
            // would never learn of the sign-in.
            shadowOf(home).receiveResult(request, shadowOf(auth).resultCode, null)
            // Home answers a completed sign-in by starting itself on the My account tab.
            assertEquals(NavItem.MyAccount.index, started(HomeActivity::class.java).getIntExtra(HomeActivity.TAB_EXTRA, -1))
        }
    }

    /**
     * Job 6, sign up: an e-mail that has an account offers to reset its password or to sign in with
     * it (prefilled); a new
     * e-mail creates the account and signs in with it.
     */
    @Test
    fun signUpOffersSignInWhenAccountExists() {
        backend().use { backend ->
            val auth = openAuth(backend)
            // Switches the screen to its sign-up form.
            auth.findViewById<View>(R.id.button_sign_up).performClick()
            waitFor { auth.findViewById<View>(R.id.group_sign_up).takeIf { it.visibility == View.VISIBLE } }
            assertEquals(View.GONE, auth.findViewById<View>(R.id.button_google_sign_up).visibility)
            auth.findViewById<EditText>(R.id.input_sign_up_name).setText("Ada L")
            auth.findViewById<EditText>(R.id.input_sign_up_email).setText("ada@example.com")
            auth.findViewById<EditText>(R.id.input_sign_up_password).setText("pw")
            auth.findViewById<View>(R.id.button_sign_up_action).performClick()
            val exists = dialog()
            assertEquals("An account with this email already exists.", message(exists))
            // The negative button is the reset-password choice; it starts the reset screen with
            // the typed e-mail in the "Email" extra.
            exists.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertEquals("ada@example.com", started(ResetPasswordActivity::class.java).getStringExtra("Email"))

            Thread.sleep(300)
            auth.findViewById<View>(R.id.button_sign_up_action).performClick()
            // A second submit brings the dialog back; its positive button switches to the sign-in
            // form with the e-mail filled in.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { auth.findViewById<View>(R.id.group_sign_in).takeIf { it.visibility == View.VISIBLE } }
            assertEquals("ada@example.com", auth.findViewById<EditText>(R.id.input_sign_in_email).text.toString())

            // Back on sign-up, the name and password typed earlier are still in place, so only the
            // e-mail changes.
            auth.findViewById<View>(R.id.button_return_to_sign_up).performClick()
            auth.findViewById<EditText>(R.id.input_sign_up_email).setText("new@example.com")
            Thread.sleep(300)
            // A new address creates the account and signs in, finishing the screen with the
            // complete result.
            auth.findViewById<View>(R.id.button_sign_up_action).performClick()
            waitFor { auth.takeIf { it.isFinishing } }
            assertEquals(AuthenticationResult.AUTHENTICATION_COMPLETE.ordinal, shadowOf(auth).resultCode)
        }
    }

    /**
     * Job 7: "forgot password" on the sign-in form opens the reset screen with the typed e-mail; an
     * unknown one is refused, a known one gets the e-mail and the screen closes.
     */
    @Test
    fun resetPasswordRequestsTheEmail() {
        backend().use { backend ->
            val auth = openAuth(backend)
            auth.findViewById<View>(R.id.button_sign_in).performClick()
            // The spaces around the address show that the reset screen trims the e-mail it
            // receives.
            auth.findViewById<EditText>(R.id.input_sign_in_email).setText(" nobody@example.com ")
            auth.findViewById<View>(R.id.button_forgot_password).performClick()
            // Forgot password does not start for a result, so its intent is taken with started and
            // built here.
            val reset = start(started(ResetPasswordActivity::class.java)) as ResetPasswordActivity
            val email = reset.findViewById<EditText>(R.id.input_email)
            assertEquals("nobody@example.com", email.text.toString())

            // An address without an account is refused.
            reset.findViewById<View>(R.id.button_submit).performClick()
            val refused = dialog()
            assertEquals("Unable to send forgot password email.", message(refused))
            // Dismissed so that the next dialog() waits for the new one; otherwise the refused
            // dialog would still be the latest showing dialog.
            refused.dismiss()

            Thread.sleep(300)
            email.setText("ada@example.com")
            reset.findViewById<View>(R.id.button_submit).performClick()
            val sent = dialog()
            assertEquals(reset.getString(R.string.reset_password_email_sent), message(sent))
            // Confirming the sent notice closes the reset screen.
            sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { reset.takeIf { it.isFinishing } }
        }
    }

    /** The app's start, then the sign-in screen as the schedule opens it. */
    private fun openAuth(backend: Backend): AuthenticationActivity {
        // Same start as the sign-in test: app start, home, then the authentication screen opened
        // for a result and waited on until its base group shows.
        val home = startAppUntil(backend, HomeActivity::class.java)
        home.launchAuth()
        val auth = start(startedForResult(home, AuthenticationActivity::class.java)) as AuthenticationActivity
        waitFor { auth.findViewById<View>(R.id.group_base).takeIf { it.visibility == View.VISIBLE } }
        return auth
    }

    /**
     * Polls until the latest dialog is an AlertDialog that is showing; a different dialog type or
     * a dismissed one gives null, and polling continues.
     */
    private fun dialog(): AlertDialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /**
     * Reads the standard message view; !! throws when the dialog has no such view.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
}
