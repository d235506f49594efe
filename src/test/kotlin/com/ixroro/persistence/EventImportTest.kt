/*
 * Drives the app's data layer directly against the stub backend, taking repositories and use cases
 * from the app's own dependency graph by reflection instead of through the UI. The tests set the
 * base URL, optionally sign in, run the initial event import, and then read the database through
 * repositories, blocking on each Rx result. The asserted counts and names come from the backend's
 * sample data.
 */
package com.ixroro.persistence

import androidx.test.core.app.ApplicationProvider
import com.ixroro.App
import com.ixroro.AppTestRunner
import com.ixroro.Backend
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.BaseWorkScheduler
import com.ixroro.repositories.UrlProvider
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DataManager
import com.ixroro.repositories.data.DataManager.RefreshDataState.COMPLETED
import com.ixroro.repositories.data.DataManager.RefreshDataState.IN_PROGRESS
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.person.ModifyPersonUseCase
import com.ixroro.repositories.person.PersonRepository
import com.ixroro.repositories.person.role.PersonRoleRepository
import com.ixroro.repositories.preferences.UserPreferencesRepository
import com.ixroro.repositories.session.SessionsRepository
import com.ixroro.repositories.session.UserSessionRepository
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.repositories.user.UserRepository
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** An instance of [T] from the app's own graph (the app component's binding for it). */
internal inline fun <reified T> App.fromGraph(): T {
    // Picks the first field of the component's class whose generic type has exactly one type
    // argument equal to T, such as a Provider<DataManager>; a subtype of T does not match, and no
    // match at all throws NoSuchElementException.
    val field = appComponent.javaClass.declaredFields.first {
        (it.genericType as? ParameterizedType)?.actualTypeArguments?.singleOrNull() == T::class.java
    }
    // Access is opened because the component's fields need not be public.
    field.isAccessible = true
    // The matched field must hold a Provider, or the cast fails; whether repeated calls share one
    // instance depends on the binding's scope.
    return T::class.java.cast((field.get(appComponent) as Provider<*>).get())
}

/** Signs [email] in and stores the current user, as the app's sign-in does. */
internal fun App.signIn(email: String, password: String) {
    // blockingAwait finishes sign-in, rethrowing any error, before the user is fetched;
    // GetUserUseCase is built by hand from graph instances.
    fromGraph<AccountManager>().signIn(email, password).blockingAwait()
    GetUserUseCase(fromGraph<UserPreferencesRepository>(), fromGraph<UserRepository>(), fromGraph<PrefManager>(),
        fromGraph<UrlProvider>(), fromGraph<BaseAnalyticsRecorder>()).fetchCurrentUser("").blockingAwait()
}

@RunWith(AppTestRunner::class)
class EventImportTest {

    /**
     * The initial import (FetchEventDataUseCase over DataManager) fills the app's database, created by
     * AndroidDbDriver on the host's SQLite, with what a schedule needs; a live query then fires on a write.
     */
    @Test
    fun importFillsTheDatabaseAndLiveQueriesFire() {
        Backend().use { backend ->
            val app = ApplicationProvider.getApplicationContext<App>()
            PrefManager(app).baseUrl = backend.url
            // Signing in first gives the import a current user, whose schedule is checked below.
            app.signIn("grace@example.com", "secret2")
            // Blocks until the import completes, so every read below sees the stored data.
            FetchEventDataUseCase(app.fromGraph<DataManager>(), app.fromGraph<BaseWorkScheduler>())
                .fetchInitialEventData(backend.url).blockingAwait()

            val preferences = app.fromGraph<UserPreferencesRepository>()
            // The current event and user ids are read back from preferences after the import.
            val eventId = preferences.getCurrentEventId().blockingGet()
            val userId = preferences.getCurrentUserId().blockingGet()

            // The result is a map keyed by session id, hence getValue("s3"); the sample event has
            // 13 sessions.
            val sessions = app.fromGraph<SessionsRepository>().getSessionsForEvent(eventId).blockingGet()
            assertEquals(13, sessions.size)
            assertEquals("Kotlin coroutines in practice", sessions.getValue("s3").name)
            assertTrue(app.fromGraph<PersonRepository>().getAllPeople().blockingGet().any { it.name == "Maria Hopper" })
            // Roles come back as a map from person id to role set, so p1's entry for session s1
            // must be exactly {speaker}.
            assertEquals(setOf("speaker"), app.fromGraph<PersonRoleRepository>().getAllRolesForSession("s1").blockingGet()["p1"])

            val userSessions = app.fromGraph<UserSessionRepository>()
            // test() subscribes to the live query and keeps every emission; the last one is the
            // current schedule.
            val mySchedule = userSessions.observeUserSessionsForUserForEvent(eventId, userId).test()
            assertEquals(setOf("s1", "s3", "s6"), mySchedule.values().last().map { it.sessionId }.toSet())

            // The assertion that follows reads the newest emission, so the query must have
            // re-emitted after this write: {s1, s3, s6} becomes {s1, s2, s3, s6}.
            userSessions.addSessionForEventToUserSessions(eventId, "s2", userId).blockingAwait()
            assertEquals(setOf("s1", "s2", "s3", "s6"), mySchedule.values().last().map { it.sessionId }.toSet())
        }
    }

    /**
     * The stored config keeps the event's location and locale apart; a refresh disposed before it ends
     * does not block the next one; clearing the event's people deletes those with roles in no other event.
     */
    @Test
    fun refreshStoresTheConfigAndClearingRemovesTheEventsPeople() {
        Backend().use { backend ->
            val app = ApplicationProvider.getApplicationContext<App>()
            PrefManager(app).baseUrl = backend.url
            val dataManager = app.fromGraph<DataManager>()
            FetchEventDataUseCase(dataManager, app.fromGraph<BaseWorkScheduler>()).fetchInitialEventData(backend.url).blockingAwait()
            // Location and location-free locale read back as Boston, MA and en_US.
            val config = app.fromGraph<GetEventConfigUseCase>().getEventConfigForCurrentEvent().blockingGet()
            assertEquals("Boston, MA" to "en_US", config.location to config.locale)

            // Subscribed before either refresh, so it records every state change of both.
            val states = dataManager.observeRefreshDataEvents().test()
            // Run on the io scheduler so this thread is free to wait for the first state and
            // dispose mid-refresh.
            val cancelled = dataManager.refreshEventData().subscribeOn(Schedulers.io()).subscribe()
            // Waits for IN_PROGRESS, so the dispose lands while the first refresh is running.
            states.awaitCount(1)
            cancelled.dispose()
            dataManager.refreshEventData().blockingAwait()
            // Both refreshes report IN_PROGRESS then COMPLETED: the disposed one still emits
            // COMPLETED, and the second starts and finishes instead of being refused.
            assertEquals(listOf(IN_PROGRESS, COMPLETED, IN_PROGRESS, COMPLETED), states.values())

            // Maria Hopper speaks at three sessions of this event only.
            app.fromGraph<ModifyPersonUseCase>().removePeopleForCurrentEvent().blockingAwait()
            // Checks by name across all stored people, so any remaining copy of that person fails
            // the test.
            assertTrue(app.fromGraph<PersonRepository>().getAllPeople().blockingGet().none { it.name == "Maria Hopper" })
        }
    }
}
