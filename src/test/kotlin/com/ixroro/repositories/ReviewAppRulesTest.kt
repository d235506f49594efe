/*
 * Checks two display rules against the app's real bindings under Robolectric: when the review
 * prompt is offered near an event's end, and when the conversion ad is offered once its remote
 * switch is on. Both tests pass events from the event helper, which differ only in their end time
 * and always start one day earlier. Each test calls one rule object several times in a fixed
 * order, because a true result is expected to change the answer to a later identical call.
 */
package com.ixroro.repositories

import android.app.Application
import com.ixroro.AppHelper
import com.ixroro.AppTestRunner
import com.ixroro.RemoteConfig
import com.ixroro.di.module.NetworkModule
import com.ixroro.di.module.PersistenceModule
import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventPrivacy
import com.ixroro.models.event.EventStrings
import com.ixroro.models.event.VideoStreamPrivacy
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.data.GetRemoteConfigUseCase
import com.ixroro.repositories.preferences.InAppMessagingManager
import com.ixroro.utils.TimeBuilder
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * When the schedule shows the review prompt and the conversion ad (the use cases ScheduleViewModel
 * asks on each config), with the app's own bindings.
 */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ReviewAppRulesTest {

    /**
     * ThreeTen's time-zone data is initialised here, before any TimeBuilder in the tests reads
     * dates.
     */
    private val app = RuntimeEnvironment.getApplication().also { AndroidThreeTen.init(it) }
    /**
     * Millisecond units for building end times: an hour is 3,600,000 and a day 86,400,000.
     */
    private val hour = 3_600_000L
    private val day = 24 * hour

    @Test
    fun reviewShowsOnceNearTheEventsEndOnItsLastDay() {
        // The JVM-wide default zone is saved so the finally block can put it back; otherwise the
        // shifted zone would leak into later tests in the same process.
        val deviceZone = TimeZone.getDefault()
        // A device zone where it is now 10:xx, so the two-hour window stays within the day.
        val offset = Math.floorMod(10 - (System.currentTimeMillis() / hour % 24).toInt() + 12, 24) - 12
        // Offset trace: at 22:xx UTC the hour is 22, floorMod(0, 24) - 12 gives -12 and the zone
        // becomes GMT-12:00, so local time is 10:xx; at 03:xx UTC, floorMod(19, 24) - 12 gives 7
        // and "%+03d" formats it as GMT+07:00. The offset always lies in -12..11.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(offset)))
        try {
            // One rules object serves all four calls, so any state left by a call that returned
            // true carries into the next one.
            val rules = GetReviewAppRulesUseCase(AppHelper(), PrefManager(app), TimeBuilder())
            val now = System.currentTimeMillis()
            // With local time 10:xx: ending in three hours is still too early, ending a day ago is
            // past the event, ending in two hours falls in the window and is the first true, and
            // the same event again is expected false. Swapping the third and fourth entries would
            // change the result.
            assertEquals(listOf(false, false, true, false),
                listOf(now + 3 * hour, now - day, now + 2 * hour, now + 2 * hour).map { rules.shouldShowReviewApp(event(it)) })
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    @Test
    fun conversionAdShowsOnceFromTheLastDayForAWeekWhenSwitchedOn() {
        // A real database is assembled from the persistence module: its driver first, then the
        // database over that driver and the SQL driver made from it.
        val persistence = PersistenceModule()
        val driver = persistence.provideDbDriver(app)
        val database = persistence.provideDatabase(driver, persistence.provideSqlDriver(driver))
        val remoteConfig = RemoteConfig()
        val rules = GetConversionAdRulesUseCase(ConversionAdEventsRepository(database.conversionAdEventsQueries),
            GetRemoteConfigUseCase(remoteConfig, NetworkModule().provideMoshi()), InAppMessagingManager(), TimeBuilder())
        val now = System.currentTimeMillis()
        // Blocks until the rule's asynchronous answer for an event ending at endTime arrives.
        fun shows(endTime: Long) = rules.shouldShowConversionAdForEvent(event(endTime)).blockingGet()

        // With the remote switch off, even an event ending now is refused.
        remoteConfig.setUpConfig(0, mapOf("show_conversion_ads" to false))
        assertEquals(false, shows(now))
        remoteConfig.setUpConfig(0, mapOf("show_conversion_ads" to true))
        // The switch is set off again in finally so it is not left on when an assertion fails.
        try {
            // Ending tomorrow is before the last day, ending seven days ago is outside the week,
            // and ending now qualifies.
            assertEquals(listOf(false, false, true), listOf(now + day, now - 7 * day, now).map(::shows))
            // Records the ad as shown for "e1", the id the event helper always uses, so the same
            // event is then refused.
            rules.saveConversionAdShownForEvent("e1").blockingAwait()
            assertEquals(false, shows(now))
        } finally {
            remoteConfig.setUpConfig(0, mapOf("show_conversion_ads" to false))
        }
    }

    /**
     * Only the end time varies; the start is one day earlier, so endTime = now + 2 hours gives a
     * start 22 hours ago. All flags are false, the lists empty and the locale en_US.
     */
    private fun event(endTime: Long) = EventConfig(
        "e1", "Event", "", "", "", "", "", "", "", "en_US", endTime - day, endTime, "", "", "", "", 0,
        false, false, false, false, false, false, false, false, false, false, false, false, false, false,
        "", emptyList(), emptyList(), emptyList(), emptyList(), EventPrivacy(), VideoStreamPrivacy(false, false, -1),
        EventStrings("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
    )
}
