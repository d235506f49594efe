/*
 * Test-side helpers that start activities through Robolectric's ActivityController, follow the
 * activities the app starts by polling the shadow application's started-activity queue, and wait
 * for asynchronous work by idling the main looper with short real sleeps between passes. Every
 * wait has a wall-clock bound: settle simply stops, while waitFor fails the test. Reading
 * nextStartedActivity removes the intent from the queue, so helpers that take the next started
 * intent compete with each other within one test.
 */
package com.ixroro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's part of driving the app: starting its activities as the system would and idling its main looper. */

private val app get() = ApplicationProvider.getApplicationContext<App>()

/** Builds and sets up the activity [intent] names, then settles for [settleMillis]. */
internal fun setUp(intent: Intent, settleMillis: Long = 0): ActivityController<out Activity> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        .also { settle(settleMillis) }

internal fun start(intent: Intent, settleMillis: Long = 0): Activity = setUp(intent, settleMillis).get()

/**
 * Launches the manifest's launcher activity (each started one settling for [settleMillis]) and follows the
 * activities the app starts until none follows for [quietMillis]; the last one's controller.
 */
internal fun startAppController(quietMillis: Long = 3_000, settleMillis: Long = 0): ActivityController<out Activity> {
    // The launcher intent comes from the package manager, so the manifest's launcher activity is
    // built first; the !! fails the test if there is none.
    var controller = setUp(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, settleMillis)
    // quietSince restarts at each new activity, so the quiet window counts from the last start;
    // end caps the whole loop at 60 s from the launch.
    var quietSince = System.currentTimeMillis()
    val end = quietSince + 60_000
    while (true) {
        // Idling first lets posted work run, which is where the app starts its next activity.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedActivity
        // Each followed intent is built and set up like the launcher one, so a screen that
        // forwards to another ends with the later screen's controller.
        if (next != null) {
            controller = setUp(next, settleMillis)
            quietSince = System.currentTimeMillis()
        } else if (System.currentTimeMillis() - quietSince >= quietMillis || System.currentTimeMillis() >= end) {
            return controller
        } else {
            // The real sleep gives background threads time to post before the next idle.
            Thread.sleep(50)
        }
    }
}

internal fun startApp(quietMillis: Long = 3_000, settleMillis: Long = 0): Activity =
    startAppController(quietMillis, settleMillis).get()

/** Points the app at [backend], starts the launcher activity and follows started activities until one of [type] is up. */
internal fun <T : Activity> startAppUntil(backend: Backend, type: Class<T>): T {
    // Stored before launch, so the first activity already reads the backend's address.
    com.ixroro.persistence.PrefManager(app).baseUrl = backend.url
    var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    while (true) {
        val activity = start(intent)
        // The loop stops at the first match, which can be the launcher activity itself.
        if (type.isInstance(activity)) return type.cast(activity)!!
        // waitFor fails after 20 s if nothing else is started, so a type that never appears ends
        // the test instead of looping.
        intent = waitFor { shadowOf(app).nextStartedActivity }
    }
}

/** Idles the main looper for [millis] while background work finishes. */
internal fun settle(millis: Long = 1500) {
    // With millis 0 the loop never runs, so setUp's default settles not at all.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Idles the main looper until [done], for at most 10 s. */
internal fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // done is checked before each idle, so a condition already true returns at once; after 10 s it
    // returns without failing and leaves the caller's assertion to notice.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

/** Idles the main looper until [value] gives non-null (background Rx work lands there). */
internal fun <T> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // Read right after each idle, so a result posted to the main thread is seen in the same
        // pass.
        value()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** Runs the main looper's clock on in 50 ms steps until [condition]; fails after 20 s. */
internal fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // Unlike settle, idleFor moves the looper's clock on 50 ms per pass, so delayed posts
        // become due; the assertion above fails once 20 s of real time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
}

/** Clicks the view [id] of [activity], then lets background work finish. */
internal fun click(activity: Activity, id: Int, millis: Long = 1000): Activity = activity.apply {
    findViewById<View>(id).performClick()
    // The default 1000 ms gives the click's background work time to post its results before the
    // caller inspects the activity.
    settle(millis)
}

/** Taps [view] and waits for the activity the app starts in answer. */
internal fun clickStarts(view: View): Intent {
    view.performClick()
    // Waits by peeking so the intent stays queued; the next line then removes and returns it.
    settle { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** The started activity of [type] (the host records every start, for-result ones in a list of their own). */
internal fun started(type: Class<out Activity>): Intent = waitFor {
    // Intents for other activities are taken off the queue and dropped while waiting, so they are
    // lost to later checks.
    shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == type.name }
}

internal fun startedForResult(from: Activity, type: Class<out Activity>): Intent = waitFor {
    // Polls the from activity's own record and, like started, discards entries naming other
    // classes until one names type.
    shadowOf(from).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == type.name }
}

/** The shown, non-blank texts under [view]. */
internal fun texts(view: View): List<String> = when {
    // A hidden view hides its whole subtree, so this check comes first; isShown also needs every
    // ancestor visible.
    !view.isShown -> emptyList()
    // Children are visited in index order, depth first; subclasses of TextView such as Button
    // count as text too.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/** The backend stand-in on a copy of the sample data whose "event" object [edit] changed. */
internal fun backend(edit: (JSONObject) -> Unit = {}): Backend {
    // The stubs directory is ../stubs/backend relative to the working directory unless the
    // stubs.backend system property names another.
    val dir = File(System.getProperty("stubs.backend", "../stubs/backend"))
    val data = JSONObject(File(dir, "sample_event.json").readText())
    // edit changes the parsed copy in place; the sample file is only read.
    edit(data.getJSONObject("event"))
    // The temp file is deleted when the JVM exits, not when the Backend closes.
    val file = File.createTempFile("event", ".json").apply { deleteOnExit(); writeText(data.toString()) }
    return Backend(file)
}
