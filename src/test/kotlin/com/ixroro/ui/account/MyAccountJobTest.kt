/*
 * Drives the account tab and the in-app web pages through real activities against a local Backend
 * server, checking both what the screen shows and what the server recorded. AppFlow holds the
 * shared steps: it points the app at the server, signs in through the authentication screen,
 * empties the queue of started activities and opens the account tab, and it reads the user record
 * straight from the server with a token. Robolectric's queue of started intents is read with
 * nextStartedActivity, which removes each intent as it is read, so the tests read them in the
 * order their taps start them.
 */
package com.ixroro.ui.account

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputEditText
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.R
import com.ixroro.click
import com.ixroro.settle
import com.ixroro.start
import com.ixroro.startApp
import com.ixroro.texts
import com.ixroro.manager.AppNavigator
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.navigation.NavItem
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class MyAccountJobTest {

    /**
     * The application instance that PrefManager, the intents and the shadow's started-activity
     * queue are all built from.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val navigator = AppNavigator()

    /** Job 17: the signed-in user's account tab, each row through to the backend. */
    @Test
    fun myAccount_profileSwitchesPagesRefreshAndSignOut() {
        // use closes the server when the block ends, also when an assertion fails.
        Backend().use { backend ->
            val account = AppFlow.signedInAccount(app, backend)
            // The signed-in user's name on screen shows the sign-in reached the account tab.
            assertTrue(texts(account.window.decorView).contains("Ada Lovelace"))
            // Kept so the server can be queried directly as this user, and so the test can show
            // that the same token stops working after sign-out.
            val token = PrefManager(app).accountToken

            click(account, R.id.public_profile)
            assertEquals("Your profile is now private.", ShadowToast.getTextOfLatestToast())
            // The switch sits inside the row; after the tap it is off, matching the toast.
            assertFalse(account.findViewById<View>(R.id.public_profile).findViewById<Switch>(R.id.option_switch).isChecked)
            click(account, R.id.email_reminders)
            assertEquals("Successfully turned off email reminders.", ShadowToast.getTextOfLatestToast())
            click(account, R.id.email_announcements)
            // Fetched only after all three taps, so one read checks that each change reached the
            // server and not only the screen.
            val me = AppFlow.me(backend, token)
            assertTrue(me.getBoolean("privacy_mode"))
            assertFalse(me.getJSONObject("optIns").getBoolean("opt-email-notifications"))
            assertTrue(me.getJSONObject("optIns").getBoolean("opt-email-individual"))
            // The app type is SINGLE: no change-event row.
            assertEquals(View.GONE, account.findViewById<View>(R.id.button_change_events).visibility)

            click(account, R.id.button_support)
            // Each nextStartedActivity call takes the next intent off the queue, so this read and
            // the one after must follow their own taps.
            assertEquals(app.getString(R.string.url_support), shadowOf(app).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL))
            click(account, R.id.button_about)
            assertEquals(WebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

            // A refresh ends by starting the home screen on the schedule tab and finishing the
            // account activity, as the following lines check.
            click(account, R.id.button_refresh_data, 3000)
            val schedule = shadowOf(app).nextStartedActivity
            assertEquals(NavItem.Schedule.index, schedule.getIntExtra(HomeActivity.TAB_EXTRA, -1))
            assertTrue(account.isFinishing)

            // Sign out of a public event: the session ends on both sides and the schedule shows.
            val again = start(navigator.toMyAccountIntent(app), 300)
            click(again, R.id.button_sign_out, 3000)
            // Locally the stored token is cleared, and on the server the old token no longer
            // resolves, so me throws for it.
            assertEquals("", PrefManager(app).accountToken)
            assertTrue(runCatching { AppFlow.me(backend, token) }.isFailure)
            assertEquals(NavItem.Schedule.index, shadowOf(app).nextStartedActivity.getIntExtra(HomeActivity.TAB_EXTRA, -1))
        }
    }

    /** A privacy change that the backend never gets leaves the switch as it was. */
    @Test
    fun failedPrivacyChangeKeepsTheSwitch() {
        Backend().use { backend ->
            val account = AppFlow.signedInAccount(app, backend)
            // Closing the server before the tap makes the privacy request fail.
            backend.close()
            click(account, R.id.public_profile, 3000)
            // The switch is still on after the failed request.
            assertTrue(account.findViewById<View>(R.id.public_profile).findViewById<Switch>(R.id.option_switch).isChecked)
        }
    }

    /** Job 19: each web page opens in WebViewActivity at its address, under its title. */
    @Test
    fun webPages_loadTheirAddressUnderTheirTitle() {
        Backend().use { backend ->
            PrefManager(app).baseUrl = backend.url
            startApp(quietMillis = 1_500, settleMillis = 300)
            // RSVP: the session's button on its details screen.
            val details = start(navigator.toSessionDetailsIntent(app, "s7"), 300)
            // Lets the details screen settle before its RSVP button is tapped.
            settle(1000)
            click(details, R.id.button_eval_form)
            // The RSVP page's intent is taken off the queue here and checked with the other pages
            // below.
            val rsvp = shadowOf(app).nextStartedActivity
            // Each entry pairs an intent with the address and toolbar title its page is expected
            // to show.
            val pages = listOf(
                navigator.toSupportIntent(app) to (app.getString(R.string.url_support) to "Support"),
                navigator.toTermsOfServiceIntent(app) to (app.getString(R.string.url_terms) to "Terms of Service"),
                navigator.toPrivacyPolicyIntent(app) to (app.getString(R.string.url_privacy) to "Privacy Policy"),
                navigator.toContactOrganizersIntent(app, "${backend.url}/contact") to ("${backend.url}/contact" to "Contact the organizer"),
                rsvp to ("https://sample-summit.example.com/rsvp/s7" to "RSVP")
            )
            // Every page is a fresh WebViewActivity built from its intent and taken through setup,
            // so no page's state carries into the next.
            pages.forEach { (intent, expected) ->
                val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
                // The shadow WebView records the last address it was asked to load.
                assertEquals(expected.first, shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
                assertEquals(expected.second, page.findViewById<Toolbar>(R.id.toolbar_web).title)
            }
            // The organiser's contact page is served.
            assertTrue(URL("${backend.url}/contact").readText().contains("Contact"))
        }
    }
}

/** Steps of the app's own flows that several tests take. */
internal object AppFlow {
    /**
     * From the app's start to its schedule, then Ada signs in on the authentication screen, and the
     * account tab opens as it does after a sign-in (BaseDaggerActivity.authenticationCompleted).
     */
    fun signedInAccount(app: App, backend: Backend): Activity {
        // The server address must be stored before the app starts so the start talks to the local
        // server.
        PrefManager(app).baseUrl = backend.url
        startApp(quietMillis = 1_500, settleMillis = 300)
        val auth = start(AppNavigator().toAuthenticationIntent(app), 300)
        // The first tap only opens the sign-in form; the credentials go in after it.
        click(auth, R.id.button_sign_in, 300)
        auth.findViewById<TextInputEditText>(R.id.input_sign_in_email).setText("ada@example.com")
        auth.findViewById<TextInputEditText>(R.id.input_sign_in_password).setText("secret")
        // Submits the credentials; a successful sign-in finishes the authentication screen.
        click(auth, R.id.button_sign_in_action, 3000)
        // Fails the calling test with this message while the screen is still open, instead of
        // letting later steps run against the wrong screen.
        check(auth.isFinishing) { "sign-in did not finish" }
        // Drains every intent started so far, so later nextStartedActivity reads in a test see
        // only what its own taps start.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Opens the account tab directly, as the app does once sign-in completes.
        return start(AppNavigator().toMyAccountIntent(app), 300)
    }

    /** The backend's record of the user of [token]; throws when the token is not signed in. */
    fun me(backend: Backend, token: String): JSONObject =
        JSONObject(URL("${backend.url}/api/user/me?user_token=$token").readText()).getJSONObject("result")
}
