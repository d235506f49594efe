/*
 * Exercises the registration form that sign-in opens when the backend config sets
 * registration_required. signInToForm launches the app, starts the sign-in screen from
 * HomeActivity, submits credentials and builds the form from the intent started for a result. Each
 * test drives the form, then passes its result code back to the sign-in screen with deliver.
 * Results are compared as AuthenticationResult values indexed by the activity result code. Fields
 * are found by the hint of their TextInputLayout among the form list's laid-out children.
 */
package com.ixroro.ui.registration

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.backend
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.start
import com.ixroro.startAppUntil
import com.ixroro.startedForResult
import com.ixroro.ui.auth.AuthenticationActivity
import com.ixroro.ui.home.HomeActivity
import com.ixroro.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class RegistrationFormJobTest {

    /**
     * Job 8, fill in: signing in to an event that requires registration opens the form; a blank
     * required field and a bad e-mail are marked, the corrected form is saved and sign-in
     * completes; the form then shows the saved answers.
     */
    @Test
    fun filledInFormIsSavedAndCompletesSignIn() {
        registrationBackend().use { backend ->
            val (auth, form) = signInToForm(backend)
            // Saving with nothing filled in must put the required-field error on Company.
            form.findViewById<View>(R.id.button_save).performClick()
            assertEquals("This field is required", waitFor { container(form, "Company*")?.error?.toString() })

            field(form, "Company*").setText("Analytical Engines")
            // A value with no @ sign makes the e-mail check fail on the next save.
            field(form, "Work e-mail").setText("ada-at-work")
            // Pauses before the next save click, as openFilters does before its throttled button.
            Thread.sleep(300)
            form.findViewById<View>(R.id.button_save).performClick()
            assertEquals("Incorrect email address", waitFor { container(form, "Work e-mail")?.error?.toString() })
            // Filling Company clears its earlier error while the e-mail field gets its own.
            assertEquals(null, container(form, "Company*")!!.error)

            field(form, "Work e-mail").setText("ada@work.example")
            Thread.sleep(300)
            // With both fields valid, save finishes the form with REGISTRATION_COMPLETE, and the
            // sign-in screen finishes with the same value once the result is delivered.
            form.findViewById<View>(R.id.button_save).performClick()
            assertEquals(AuthenticationResult.REGISTRATION_COMPLETE, finishedWith(form))
            assertEquals(AuthenticationResult.REGISTRATION_COMPLETE, deliver(form, auth))

            // Opens the form again with false; the saved answers arrive asynchronously, so the
            // first read waits until the text is non-empty.
            val again = start(RegistrationFormActivity.getIntent(form, false))
            assertEquals("Analytical Engines", waitFor { field(again, "Company*").text.toString().ifEmpty { null } })
            assertEquals("ada@work.example", field(again, "Work e-mail").text.toString())
        }
    }

    /** Job 8, skip or cancel: each ends the sign-in with its own result. */
    @Test
    fun skippedOrCancelledFormEndsSignIn() {
        registrationBackend().use { backend ->
            val (auth, form) = signInToForm(backend)
            form.findViewById<View>(R.id.button_skip).performClick()
            assertEquals(AuthenticationResult.REGISTRATION_SKIPPED, finishedWith(form))
            assertEquals(AuthenticationResult.REGISTRATION_SKIPPED, deliver(form, auth))

            // A fresh sign-in is needed because the first sign-in screen has already finished.
            val (auth2, form2) = signInToForm(backend)
            // Back on the form counts as cancel.
            form2.onBackPressed()
            assertEquals(AuthenticationResult.REGISTRATION_CANCELED, finishedWith(form2))
            assertEquals(AuthenticationResult.REGISTRATION_CANCELED, deliver(form2, auth2))
        }
    }

    /**
     * Serves the standard backend with registration_required switched on in its config.
     */
    private fun registrationBackend() =
        backend { it.getJSONObject("config").put("registration_required", true) }

    /** The app's start, the sign-in screen as the schedule opens it, then ada signs in and the form opens. */
    private fun signInToForm(backend: Backend): Pair<AuthenticationActivity, RegistrationFormActivity> {
        // Runs until HomeActivity is up, calls its launchAuth, and builds the sign-in screen from
        // the intent HomeActivity started for a result.
        val home = startAppUntil(backend, HomeActivity::class.java)
        home.launchAuth()
        val auth = start(startedForResult(home, AuthenticationActivity::class.java)) as AuthenticationActivity
        auth.findViewById<EditText>(R.id.input_sign_in_email).setText("ada@example.com")
        auth.findViewById<EditText>(R.id.input_sign_in_password).setText("secret")
        auth.findViewById<View>(R.id.button_sign_in_action).performClick()
        val form = start(startedForResult(auth, RegistrationFormActivity::class.java)) as RegistrationFormActivity
        // Waits until the Company row is laid out, so callers can use the fields at once.
        waitFor { container(form, "Company*") }
        return auth to form
    }

    /**
     * Waits for finishing, then uses the result code as an index into AuthenticationResult; a code
     * outside the enum's range throws.
     */
    private fun finishedWith(activity: Activity): AuthenticationResult {
        waitFor { activity.takeIf { it.isFinishing } }
        return AuthenticationResult.values()[shadowOf(activity).resultCode]
    }

    /** Hands the form's result back to the sign-in screen and returns the result it finishes with. */
    private fun deliver(form: Activity, auth: AuthenticationActivity): AuthenticationResult {
        // Feeds the form's intent and result code to the sign-in screen as an activity result with
        // no data, as if the form had returned.
        shadowOf(auth).receiveResult(form.intent, shadowOf(form).resultCode, null)
        return finishedWith(auth)
    }

    /**
     * Searches only rows laid out as RecyclerView children and returns null when no layout has
     * that hint.
     */
    private fun container(form: Activity, hint: String): TextInputLayout? {
        val list = form.findViewById<RecyclerView>(R.id.list_registration_form)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filterIsInstance<TextInputLayout>().firstOrNull { it.hint == hint }
    }

    /**
     * The !! throws if no row has that hint.
     */
    private fun field(form: Activity, hint: String): EditText =
        container(form, hint)!!.findViewById(R.id.input_registration_field)
}
