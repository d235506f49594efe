package com.ixroro.ui.account

import androidx.lifecycle.ViewModel
import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.data.FetchEventDataUseCase
import com.ixroro.repositories.profile.ModifyProfileUseCase
import com.ixroro.repositories.user.GetUserDetailDisplayDataUseCase
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.repositories.user.ModifyUserUseCase
import com.ixroro.repositories.user.UserDetailDisplayData
import com.ixroro.utils.extensions.plus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * ViewModel for user account management operations.
 *
 * Handles user information display, profile updates, authentication state,
 * privacy settings, notification preferences, and sign out functionality.
 * Manages user authentication lifecycle and profile modifications.
 *
 * @property accountManager Manager for account services
 * @property getEventConfigUseCase Use case for event configuration retrieval
 * @property myAccountMessageBuilder Builder for account status messages
 * @property deleteEventDataUseCase Use case for clearing event data
 * @property fetchEventDataUseCase Use case for refreshing event data
 * @property modifyProfileUseCase Use case for updating user profile settings
 * @property getUserUseCase Use case for current user retrieval
 * @property modifyUserUseCase Use case for user modifications
 * @property getUserDetailDisplayDataUseCase Use case for user display data formatting
 */
class MyAccountViewModel @Inject constructor(
    private val accountManager: AccountManager,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val myAccountMessageBuilder: MyAccountMessageBuilder,
    private val deleteEventDataUseCase: DeleteEventDataUseCase,
    private val fetchEventDataUseCase: FetchEventDataUseCase,
    private val modifyProfileUseCase: ModifyProfileUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val modifyUserUseCase: ModifyUserUseCase,
    private val getUserDetailDisplayDataUseCase: GetUserDetailDisplayDataUseCase
) : ViewModel() {
    /**
     * Assigned only when the event config load succeeds. signOut reads it, so signOut must not run
     * before the config has arrived.
     */
    private lateinit var eventConfig: EventConfig

    /**
     * BehaviorSubjects replay their latest value, so a view that subscribes after the data loads
     * still gets the current state.
     */
    private val toolbarTitle = BehaviorSubject.create<String>()
    private val userDetailDisplayData = BehaviorSubject.create<UserDetailDisplayData>()
    private val isProfilePrivate = BehaviorSubject.create<Boolean>()
    private val emailReminder = BehaviorSubject.create<Boolean>()
    private val emailAnnouncements = BehaviorSubject.create<Boolean>()

    /**
     * Set to true on subscription and false on both completion and error, so a failed request
     * never leaves the spinner showing.
     */
    private val showLoading = BehaviorSubject.create<Boolean>()

    /**
     * PublishSubjects drop anything emitted while no one is subscribed, so one-shot messages and
     * navigation are never replayed.
     */
    private val messageEvents = PublishSubject.create<String>()
    private val showEventSearchEvents = PublishSubject.create<Unit>()
    private val showScheduleEvents = PublishSubject.create<Unit>()
    /**
     * Emitted only after deleteCurrentUser completes. If the deletion fails, no navigation
     * happens.
     */
    private val showAuthEvents = PublishSubject.create<Unit>()

    private val disposables = CompositeDisposable()

    init {
        disposables.plus(
            getEventConfigUseCase.getEventConfigForCurrentEvent()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { config ->
                        eventConfig = config
                        // Emitted from an io thread because there is no observeOn. Subscribers
                        // must switch to the main thread themselves before touching views.
                        toolbarTitle.onNext(config.title)
                    },
                    { _ -> }
                )
        )

        updateAccount()
    }

    /**
     * Cleans up all active subscriptions to prevent memory leaks.
     */
    override fun onCleared() {
        // A disposed CompositeDisposable also disposes anything added to it afterwards, so
        // requests started after clearing never run.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Observes toolbar title updates.
     *
     * @return Observable of toolbar title text after subscription
     */
    fun observeToolbarTitle(): Observable<String> = toolbarTitle.hide()

    /**
     * Observes user information display data.
     *
     * Provides formatted user data for UI presentation.
     *
     * @return Observable of formatted user display data
     */
    fun observeUserDetailDisplayData(): Observable<UserDetailDisplayData> = userDetailDisplayData.hide()

    /**
     * Observes current profile privacy setting.
     *
     * @return Observable indicating if profile is private
     */
    fun observeIsProfilePrivate(): Observable<Boolean> = isProfilePrivate.hide()

    /**
     * Observes email reminder notification setting.
     *
     * @return Observable indicating if email reminders are enabled
     */
    fun observeEmailReminder(): Observable<Boolean> = emailReminder.hide()

    /**
     * Observes email announcements setting.
     *
     * @return Observable indicating if email announcements are enabled
     */
    fun observeEmailAnnouncements(): Observable<Boolean> = emailAnnouncements.hide()

    /**
     * Observes loading state during account operations.
     *
     * @return Observable emitting loading state changes
     */
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    /**
     * Observes feedback messages for user operations.
     *
     * @return Observable of feedback message strings
     */
    fun observeMessageEvents(): Observable<String> = messageEvents.hide()

    /**
     * Observes navigation events to event search.
     *
     * @return Observable indicating navigation to event search
     */
    fun observeShowEventSearchEvents(): Observable<Unit> = showEventSearchEvents.hide()

    /**
     * Observes navigation events to schedule view.
     *
     * @return Observable indicating navigation to schedule
     */
    fun observeShowScheduleEvents(): Observable<Unit> = showScheduleEvents.hide()

    /**
     * Observes navigation events to authentication screens.
     *
     * Triggers authentication state handling on subscription.
     *
     * @return Observable indicating navigation to authentication
     */
    fun observeShowAuthEvents(): Observable<Unit> = showAuthEvents.hide().doOnSubscribe { handleAuthenticationState() }

    /**
     * Refreshes and updates current user account information.
     *
     * Fetches current user data and updates all relevant subjects
     * with current account settings and display information.
     */
    fun updateAccount() {
        // Each call adds a new subscription. Errors are swallowed, so the subjects keep their last
        // values and late subscribers still receive them.
        disposables.plus(
            getUserUseCase.getCurrentUser()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { user ->
                        userDetailDisplayData.onNext(getUserDetailDisplayDataUseCase.generateDisplayDataFromBaseUser(user))
                        isProfilePrivate.onNext(user.isPrivate)
                        emailReminder.onNext(user.optIns.emailNotifications)
                        emailAnnouncements.onNext(user.optIns.individualEmails)
                    },
                    { _ -> }
                )
        )
    }

    /**
     * Updates user profile privacy setting.
     *
     * Ignores operation if setting is already at desired state.
     *
     * @param isPrivate Whether profile should be private
     */
    fun handleSetProfilePrivacy(isPrivate: Boolean) {
        // Before the first user load the value is null, which never equals a Boolean, so a request
        // made then is always sent.
        if (isPrivate == isProfilePrivate.value) return

        disposables.plus(
            modifyProfileUseCase.updatePrivacyForCurrentUser(isPrivate)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .doOnEvent { showLoading.onNext(false) }
                .subscribe(
                    {
                        val message = myAccountMessageBuilder.buildChangeProfilePrivacySuccessMessage(isPrivate)
                        // The new privacy value is emitted only after the update succeeds.
                        isProfilePrivate.onNext(isPrivate)
                        messageEvents.onNext(message)
                    },
                    { error ->
                        messageEvents.onNext(
                            if (error.message.isNullOrBlank()) {
                                myAccountMessageBuilder.buildChangeProfilePrivacyFailureMessage(isPrivate)
                            } else {
                                error.message
                            } ?: ""
                        )
                        // Restore the previous setting on failure
                        isProfilePrivate.onNext(!isPrivate)
                    }
                )
        )
    }

    /**
     * Updates email reminder notification preference.
     *
     * Ignores operation if setting is already at desired state.
     *
     * @param on Whether email reminders should be enabled
     */
    fun handleSetEmailReminder(on: Boolean) {
        // A missing value before the user loads counts as off. A request to turn reminders off is
        // then ignored, while a request to turn them on is sent.
        val isOn = emailReminder.value == true
        if (isOn == on) return

        // For example, on == true produces "Successfully turned on email reminders." on success
        // and "Unable to turn email reminders on." on failure.
        val message = if (on) "on" else "off"

        disposables.plus(
            modifyProfileUseCase.updateEmailNotificationsForCurrentUser(on)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .doOnEvent { showLoading.onNext(false) }
                .subscribe(
                    {
                        // The new value is emitted only after the server call succeeds. Until
                        // then, observers see the old setting.
                        emailReminder.onNext(on)
                        messageEvents.onNext("Successfully turned $message email reminders.")
                    },
                    { error ->
                        messageEvents.onNext(
                            if (error.message.isNullOrBlank()) {
                                "Unable to turn email reminders $message."
                            } else {
                                // A non-blank error message is shown as-is in place of the
                                // built-in text.
                                error.message
                            } ?: ""
                        )
                        // Restore the previous setting on failure
                        emailReminder.onNext(isOn)
                    }
                )
        )
    }

    /**
     * Updates email announcements notification preference.
     *
     * Ignores operation if setting is already at desired state.
     *
     * @param on Whether email announcements should be enabled
     */
    fun handleSetEmailAnnouncements(on: Boolean) {
        // A missing value counts as off, the same as for email reminders.
        val isOn = emailAnnouncements.value == true
        if (isOn == on) return

        val message = if (on) "on" else "off"

        disposables.plus(
            modifyProfileUseCase.updateEmailAnnouncementsForCurrentUser(on)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .doOnEvent { showLoading.onNext(false) }
                .subscribe(
                    {
                        // The value is emitted only after the server call succeeds, the same as
                        // for email reminders.
                        emailAnnouncements.onNext(on)
                        messageEvents.onNext("Successfully turned $message email announcements.")
                    },
                    { error ->
                        messageEvents.onNext(
                            if (error.message.isNullOrBlank()) {
                                "Unable to turn email announcements $message."
                            } else {
                                error.message
                            } ?: ""
                        )
                        // Restore the previous setting on failure
                        emailAnnouncements.onNext(isOn)
                    }
                )
        )
    }

    /**
     * Initiates sign out process for current user.
     *
     * Signs out and handles post-sign-out navigation based on
     * event privacy settings.
     */
    fun signOut() {
        // Sign-out runs first. Event data is deleted only when the event requires login, and
        // navigation fires only after that step completes. Because of the order, an error from
        // deleteEventData reports a failed sign-out even though the sign-out has already
        // completed.
        disposables.plus(
            accountManager.signOut()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .andThen(
                    if (::eventConfig.isInitialized && eventConfig.eventPrivacy.requiresLogin) deleteEventDataUseCase.deleteEventData().doOnComplete { showEventSearchEvents.onNext(Unit) }
                    else Completable.complete().doOnComplete { showScheduleEvents.onNext(Unit) }
                )
                .doOnEvent { showLoading.onNext(false) }
                .subscribe(
                    {},
                    { messageEvents.onNext("Failed to sign out. Please try again") }
                )
        )
    }

    /**
     * Refreshes all event data and user information.
     *
     * Reloads event data, fetches the current user and
     * updates current user account information.
     */
    fun refreshData() {
        // Both steps are Completables, so nothing runs until subscription. If the event refresh
        // fails, the user fetch never starts and the error handler runs once.
        disposables.plus(
            fetchEventDataUseCase.refreshEventData().andThen(getUserUseCase.fetchCurrentUser(""))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .doOnEvent { showLoading.onNext(false) }
                .subscribe(
                    {
                        // Re-reads the current user so the subjects pick up the freshly fetched
                        // data before the schedule is shown.
                        updateAccount()
                        showScheduleEvents.onNext(Unit)
                    },
                    { messageEvents.onNext("Ran in to an issue trying to get event information. Please sign out and try again.") }
                )
        )
    }

    /**
     * Handles authentication state for user session management.
     *
     * If the user is not signed in, deletes the current user and
     * triggers navigation to authentication.
     */
    private fun handleAuthenticationState() {
        // Runs on every subscription to observeShowAuthEvents. A signed-in user causes no deletion
        // and no navigation.
        if (accountManager.isSignedIn()) return

        disposables.plus(
            modifyUserUseCase.deleteCurrentUser()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { showAuthEvents.onNext(Unit) },
                    { _ -> }
                )
        )
    }
}
