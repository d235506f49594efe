/*
 * Loads one session's details together with the current event's configuration and live attendee
 * list, and turns them into separate display streams for the session screen. supplyData combines
 * the three sources; each combined emission stores the config and session in the lateinit fields
 * and then rebuilds every display value from them. BehaviorSubjects hold state the view re-reads
 * on subscribing, while PublishSubjects carry one-shot navigation and message events. Adding to or
 * removing from the schedule, and submitting feedback, run their requests on the io scheduler,
 * update the stored session locally and then re-emit only the parts that depend on attendance.
 */
package com.ixroro.ui.session

import androidx.lifecycle.ViewModel
import com.ixroro.models.File
import com.ixroro.models.SeatStatus
import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventStrings
import com.ixroro.models.media.VideoStreamData
import com.ixroro.models.session.Session
import com.ixroro.models.session.SessionFilterType
import com.ixroro.models.session.UserSessionStatus
import com.ixroro.models.survey.FeedbackRatingType
import com.ixroro.models.survey.RenderState
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.network.RegistrationRequiredErrorHandler
import com.ixroro.repositories.AccountManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.GetConfigDisplayMessageUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.data.DeleteEventDataUseCase
import com.ixroro.repositories.feedback.GetFeedbackSurveyUseCase
import com.ixroro.repositories.feedback.ModifyFeedbackSurveyUseCase
import com.ixroro.repositories.session.GetSessionAttendanceUseCase
import com.ixroro.repositories.session.GetSessionsUseCase
import com.ixroro.repositories.session.GetUserSessionsUseCase
import com.ixroro.repositories.session.ModifyUserSessionsUseCase
import com.ixroro.repositories.session.SessionDetailsDisplayDataUseCase
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.ui.user.list.UserListItemData
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.toInstantMillis
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * The action and click handlers read eventConfig and session, so they expect supplyData to have
 * delivered at least one combined emission first; until then the lateinit fields are unset and
 * reading them throws.
 */
class SessionDetailsViewModel @Inject constructor(private val accountManager: AccountManager,
                                                  private val analyticsManager: BaseAnalyticsRecorder,
                                                  private val getEventConfigUseCase: GetEventConfigUseCase,
                                                  private val getSessionsUseCase: GetSessionsUseCase,
                                                  private val getSessionAttendanceUseCase: GetSessionAttendanceUseCase,
                                                  private val getUserSessionsUseCase: GetUserSessionsUseCase,
                                                  private val modifyUserSessionsUseCase: ModifyUserSessionsUseCase,
                                                  private val sessionDetailsDisplayDataUseCase: SessionDetailsDisplayDataUseCase,
                                                  private val getConfigDisplayMessageUseCase: GetConfigDisplayMessageUseCase,
                                                  private val getFeedbackSurveyUseCase: GetFeedbackSurveyUseCase,
                                                  private val modifyFeedbackSurveyUseCase: ModifyFeedbackSurveyUseCase,
                                                  private val deleteEventDataUseCase: DeleteEventDataUseCase,
                                                  private val timeBuilder: TimeBuilder) : ViewModel() {
    /**
     * Set on every combined emission in supplyData, so it always reflects the latest config.
     */
    private lateinit var eventConfig: EventConfig
    /**
     * Replaced on emission only when the session id changes; schedule changes replace it with a
     * copy.
     */
    private lateinit var session: Session
    private val disposables = CompositeDisposable()

    /**
     * State subjects replay their latest value to each new subscriber, so a re-created view gets
     * the current screen content at once.
     */
    private val bottomActionData = BehaviorSubject.create<BottomActionData>()
    private val isAttending = BehaviorSubject.create<Boolean>()
    private val headerData = BehaviorSubject.create<HeaderData>()
    private val capacityStatusData = BehaviorSubject.create<CapacityStatusData>()
    private val dateTimeData = BehaviorSubject.create<DateTimeData>()
    private val locationData = BehaviorSubject.create<LocationData>()
    private val videoStreamData = BehaviorSubject.create<VideoStreamData>()
    private val evaluationLabel = BehaviorSubject.create<String>()
    private val description = BehaviorSubject.create<String>()
    private val rolesData = BehaviorSubject.create<List<RolesData>>()
    private val typesData = BehaviorSubject.create<TypeData>()
    private val filterItemData = BehaviorSubject.create<List<TypeItemData>>()
    private val mediaUrl = BehaviorSubject.create<String>()
    private val files = BehaviorSubject.create<List<File>>()
    private val attendeeData = BehaviorSubject.create<List<UserListItemData.AttendeeItemData>>()
    private val feedbackData = BehaviorSubject.create<FeedbackData>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    /**
     * Event subjects do not replay, so each message or navigation request reaches only observers
     * subscribed when it is emitted.
     */
    private val messageEvents = PublishSubject.create<String>()
    private val showAuthScreenEvents = PublishSubject.create<Session>()
    private val showMapScreenEvents = PublishSubject.create<ShowMapScreenData>()
    private val showWebViewScreenEvents = PublishSubject.create<ShowWebViewData>()
    private val showShareEvents = PublishSubject.create<ShowShareData>()
    private val showAttendeeEvents = PublishSubject.create<String>()
    private val navigateToEventSearchEvents = PublishSubject.create<Unit>()
    private val registrationRequiredEvents = PublishSubject.create<Unit>()

    /**
     * The attendance use case is disposed here together with this model's own subscriptions,
     * before the superclass cleanup.
     */
    override fun onCleared() {
        disposables.dispose()
        getSessionAttendanceUseCase.dispose()
        super.onCleared()
    }

    /**
     * hide() exposes each subject as a plain Observable so views can read values but cannot push
     * them.
     */
    fun observeBottomActionData(): Observable<BottomActionData> = bottomActionData.hide()
    fun observeIsAttending(): Observable<Boolean> = isAttending.hide()
    fun observeHeaderData(): Observable<HeaderData> = headerData.hide()
    fun observeCapacityStatusData(): Observable<CapacityStatusData> = capacityStatusData.hide()
    fun observeDateTimeData(): Observable<DateTimeData> = dateTimeData.hide()
    fun observeLocationData(): Observable<LocationData> = locationData.hide()
    fun observeVideoStreamData(): Observable<VideoStreamData> = videoStreamData.hide()
    fun observeEvaluationLabel(): Observable<String> = evaluationLabel.hide()
    fun observeDescription(): Observable<String> = description.hide()
    fun observeRolesData(): Observable<List<RolesData>> = rolesData.hide()
    fun observeTypesData(): Observable<TypeData> = typesData.hide()
    fun observeFilterItemData(): Observable<List<TypeItemData>> = filterItemData.hide()
    fun observeMediaUrl(): Observable<String> = mediaUrl.hide()
    fun observeFiles(): Observable<List<File>> = files.hide()
    fun observeAttendeeData(): Observable<List<UserListItemData.AttendeeItemData>> = attendeeData.hide()
    fun observeFeedbackData(): Observable<FeedbackData> = feedbackData.hide()
    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()
    fun observeMessageEvents(): Observable<String> = messageEvents.hide()
    fun observeShowAuthScreenEvents(): Observable<Session> = showAuthScreenEvents.hide()
    fun observeShowMapScreenEvents(): Observable<ShowMapScreenData> = showMapScreenEvents.hide()
    fun observeShowWebViewScreenEvents(): Observable<ShowWebViewData> = showWebViewScreenEvents.hide()
    fun observeShowShareEvents(): Observable<ShowShareData> = showShareEvents.hide()
    fun observeShowAttendeeEvents(): Observable<String> = showAttendeeEvents.hide()
    fun observeNavigateToEventSearchEvents(): Observable<Unit> = navigateToEventSearchEvents.hide()
    fun observeRegistrationRequiredEvents(): Observable<Unit> = registrationRequiredEvents.hide()

    /**
     * No observeOn is applied, so doOnNext and the build methods run on whatever thread the
     * sources emit on, starting from the io scheduler.
     */
    fun supplyData(sessionId: String) {
        val eventConfigObservable = getEventConfigUseCase.getEventConfigForCurrentEvent().toObservable()

        val sessionObservable = getSessionsUseCase.getSession(sessionId)
                .toObservable()

        val attendeeObservable = getSessionAttendanceUseCase.observeAttendeesForSession(sessionId)

        // combineLatest emits nothing until all three sources have emitted once, then emits a new
        // Triple whenever any source emits again, such as when the attendee list changes, so the
        // whole screen is rebuilt each time.
        val disposable = Observables.combineLatest(eventConfigObservable, sessionObservable, attendeeObservable)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    val config = it.first
                    val newSession = it.second

                    // Save session data. A later emission of the same session keeps the local
                    // attending state that adding or removing it set.
                    eventConfig = config
                    // Other fields of a later emission for the same id are not stored either; only
                    // buildRolesData receives the newly emitted session directly.
                    if (!::session.isInitialized || session.id != newSession.id) session = newSession

                    // Build bottom action data
                    if(accountManager.isSignedIn()) {
                        // Runs on every combined emission while signed in, so each attendee update
                        // also sends a new survey request.
                        fetchSurvey()
                    } else {
                        bottomActionData.onNext(BottomActionData(BottomActionState.NOT_LOGGED_IN, newSession.isPinned))
                    }
                }
                .transformErrorToMessage("Failed to load session")
                .subscribe({
                    // updateIsAttending must run before the view reads isAttending, because
                    // handleAddRemoveFromSched uses its latest value to choose between adding and
                    // removing.
                    updateIsAttending()
                    buildHeaderData()
                    buildCapacityStatusData()
                    buildDateTimeData()
                    buildLocationData()
                    buildVideoStreamLinkData()
                    buildEvaluationLabelData()
                    buildDescriptionData()
                    buildRolesData(it.second)
                    buildTypeData()
                    buildFilterItemData()
                    buildMediaUrl()
                    buildFileData()
                    buildAttendeeData(it.third)
                }, {
                    // A null error message becomes an empty string, because the subject cannot
                    // carry null.
                    messageEvents.onNext(it.message ?: "")
                })

        disposables + disposable
    }

    /**
     * A missing value, before the first load, counts as not attending and leads to an add.
     */
    fun handleAddRemoveFromSched() {
        when (isAttending.value) {
            true -> {
                analyticsManager.recordEvent("remove_from_schedule")
                removeFromMySched()
            }
            else -> {
                analyticsManager.recordEvent("add_to_schedule")
                addToMySched()
            }
        }
    }

    /**
     * Does nothing while no survey has been loaded.
     */
    fun handleResetFeedbackData() {
        val oldData = feedbackData.value ?: return

        // Re-emit the current value so observers reset to it
        feedbackData.onNext(oldData)
    }

    /**
     * The optimistic value is kept even if the request fails, and without loaded survey data only
     * the request is sent.
     */
    fun submitFeedback(ratingType: FeedbackRatingType, message: String) {
        val oldData = feedbackData.value
        if(oldData != null) {
            // Optimistically update data with new values
            feedbackData.onNext(oldData.copy(ratingType = ratingType, message = message))
        }

        val disposable = modifyFeedbackSurveyUseCase.submitFeedbackForSession(session.id, ratingType, message)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.onNext(true)

                    // Record analytics event
                    val feedbackType = when(ratingType) {
                        FeedbackRatingType.YES -> "positive"
                        FeedbackRatingType.NO -> "negative"
                        FeedbackRatingType.NEUTRAL -> "neutral"
                        else -> ""
                    }
                    analyticsManager.recordEvent("answered_survey", listOf("feedback_type" to feedbackType))
                }
                .doOnEvent {
                    showLoading.onNext(false)
                }
                .subscribe({
                    messageEvents.onNext("Successfully submitted feedback for session.")
                }, {
                    messageEvents.onNext(it.message ?: "")
                })

        disposables + disposable
    }

    fun handleShareClicks() {
        // Uses the stored config and session, so it needs a completed load.
        showShareEvents.onNext(ShowShareData(eventConfig.title,
                session.name,
                session.shortLink,
                eventConfig.twitterHashTag))
    }

    fun handleAddressClicks() {
        // Coordinates that do not parse as numbers become 0.0 rather than failing; for example, a
        // latitude of "" is sent to the map screen as 0.0.
        val latitude = session.latitude.toDoubleOrNull() ?: 0.0
        val longitude = session.longitude.toDoubleOrNull() ?: 0.0
        showMapScreenEvents.onNext(ShowMapScreenData(session.venue, session.address, latitude, longitude))
    }

    fun handleEvaluationFormClicks() {
        // Uses the same URL and RSVP string that buildEvaluationLabelData checks before showing
        // the label.
        showWebViewScreenEvents.onNext(ShowWebViewData(session.rsvpUrl, eventConfig.strings.rsvp))
    }

    fun handleAttendeeClicks() {
        showAttendeeEvents.onNext(session.id)
    }

    fun handleSignUpClicks() {
        // Sign-up and sign-in send the same event with the same session, so the auth screen cannot
        // tell them apart.
        showAuthScreenEvents.onNext(session)
    }

    fun handleSignInClicks() {
        showAuthScreenEvents.onNext(session)
    }

    private fun addToMySched() {
        // If the user isn't logged in we want to redirect them to login
        if (!accountManager.isSignedIn()) {
            showAuthScreenEvents.onNext(session)
            return
        }

        // A frozen schedule stops the add before any request or loading indicator starts.
        if (handleFrozenSchedule()) {
            return
        }

        val disposable = modifyUserSessionsUseCase.addSessionForCurrentEventToUserSessions(session)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.onNext(true)
                }
                .doOnEvent { showLoading.onNext(false) }
                .doOnComplete {
                    session = session.copy(isAttending = true)
                    // Only the waitlist check runs in this step; the rebuilt display values follow
                    // in the subscribe callback.
                    showWaitlistMessageIfNeeded(session.id)
                }
                .subscribe({
                    updateIsAttending()
                    buildCapacityStatusData()
                    buildVideoStreamLinkData()
                }, RegistrationRequiredErrorHandler(deleteEventDataUseCase, {
                    registrationRequiredEvents.onNext(Unit)
                }) {
                    handleMySchedFailure(it, "Failed to save session to your schedule. Please try again")
                })
        disposables + disposable
    }

    /**
     * Unlike adding, removal does not check sign-in; only the frozen-schedule rule can stop it
     * here.
     */
    private fun removeFromMySched() {
        if (handleFrozenSchedule()) {
            return
        }

        val disposable = modifyUserSessionsUseCase.removeSessionFromUserSessions(session)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading.onNext(true)
                }
                .doOnComplete {
                    // Runs before the subscribe callback, so the rebuilt capacity and stream data
                    // use the non-attending copy.
                    session = session.copy(isAttending = false)
                }
                .doOnEvent {
                    showLoading.onNext(false)
                }
                .subscribe({
                    updateIsAttending()
                    buildCapacityStatusData()
                    buildVideoStreamLinkData()
                }, RegistrationRequiredErrorHandler(deleteEventDataUseCase, {
                    registrationRequiredEvents.onNext(Unit)
                }) {
                    handleMySchedFailure(it, "Failed to remove session from your schedule. Please try again")
                })

        disposables + disposable
    }

    /**
     * Reads the session stored just before in supplyData's doOnNext.
     */
    private fun fetchSurvey() {
        val disposable = getFeedbackSurveyUseCase.fetchSurveyForSession(session.id)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only the Default render state shows the survey; for example, any other state
                    // emits LOGGED_IN and leaves feedbackData untouched.
                    if (it.renderState == RenderState.Default) {
                        // Show survey
                        val title = it.header.label
                        val ratingType = it.rating.type
                        val message = it.feedback?.message ?: ""
                        val hint = it.feedback?.placeholder ?: ""
                        // The message input shows only when the survey has a feedback section;
                        // missing feedback text and placeholder become empty strings.
                        val showMessageInput = it.feedback != null
                        feedbackData.onNext(FeedbackData(title, ratingType, message, hint, showMessageInput))
                        bottomActionData.onNext(BottomActionData(BottomActionState.LOGGED_IN_WITH_FEEDBACK, session.isPinned))
                    } else {
                        // Don't show survey
                        bottomActionData.onNext(BottomActionData(BottomActionState.LOGGED_IN, session.isPinned))
                    }
                }, {
                    // A failed survey fetch still moves the bottom bar to the signed-in state
                    // without feedback.
                    bottomActionData.onNext(BottomActionData(BottomActionState.LOGGED_IN, session.isPinned))
                })

        disposables + disposable
    }

    private fun updateIsAttending() {
        isAttending.onNext(session.isAttending)
    }

    private fun buildHeaderData() {
        // Uses the first event type only; with none, the header type is empty.
        val headerType = session.eventTypes.firstOrNull()?.value ?: ""
        headerData.onNext(HeaderData(session.name, headerType, session.colorString, session.isPinned))
    }

    /**
     * Status text is hidden when the status is Unknown, or when it is Free with no seats left. For
     * example, Free with 0 seats gives "", Free with 5 seats gives the configured Free message,
     * and other known statuses show their message whatever the seat count.
     */
    private fun buildCapacityStatusData() {
        val seatStatus = SeatStatus.fromString(session.seatStatus)
        val availableSeats = session.availableSeats
        val isSeatStatusUnknown = seatStatus == SeatStatus.Unknown
        val hasNoSeats = seatStatus == SeatStatus.Free && availableSeats <= 0
        val displayText = if (isSeatStatusUnknown || hasNoSeats) {
            ""
        } else {
            getConfigDisplayMessageUseCase.getForSeatStatus(eventConfig.strings, seatStatus)
        }
        // The text can still be blank if the config has no message for that status, which also
        // hides it.
        val showStatus = displayText.isNotBlank()
        capacityStatusData.onNext(CapacityStatusData(displayText, showStatus))
    }

    private fun buildDateTimeData() {
        // The date is parsed from sortDate, not startTime, with the timezone that
        // useEventTimezoneOrNull returns.
        val formatDate = timeBuilder.parseDate(session.sortDate, eventConfig.useEventTimezoneOrNull())

        // The display date uses eventConfig.timeZone directly, while the time range uses
        // useEventTimezoneOrNull.
        val displayDate = timeBuilder.buildDisplayDateFromTime(formatDate.toInstantMillis(), eventConfig.timeZone, TimeBuilder.Format.DATE_LONG)
        val displayTime = timeBuilder.buildDisplayTimeForTimeRange(session.startTime, session.endTime, eventConfig.useEventTimezoneOrNull(), TimeBuilder.Format.RANGE, true)

        dateTimeData.onNext(DateTimeData(displayDate, displayTime))
    }

    private fun buildLocationData() {
        // The address is shown only when it is non-blank and both coordinates parse. For example,
        // address "1 Main St" with longitude "abc" emits an empty address, while the venue is
        // still emitted.
        val hasAddress = session.address.isNotBlank()
        val hasLatitude = session.latitude.toDoubleOrNull() != null
        val hasLongitude = session.longitude.toDoubleOrNull() != null
        val address = when {
            hasAddress && hasLatitude && hasLongitude -> session.address
            else -> ""
        }

        locationData.onNext(LocationData(session.venue, address))
    }

    private fun buildVideoStreamLinkData() {
        // Errors are ignored, so the last emitted stream data stays on screen; it is rebuilt after
        // each schedule change because the result is computed from the session, including its
        // attending state.
        val disposable = sessionDetailsDisplayDataUseCase.getVideoStreamData(session, eventConfig.videoStreamPrivacy)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    videoStreamData.onNext(it)
                }, {})

        disposables + disposable
    }

    private fun buildEvaluationLabelData() {
        // The label is empty when the session has no RSVP URL, which lets the view hide the form
        // entry.
        val hasRsvpUrl = session.rsvpUrl.isNotBlank()
        val label = when {
            hasRsvpUrl -> eventConfig.strings.rsvp
            else -> ""
        }
        evaluationLabel.onNext(label)
    }

    private fun buildDescriptionData() {
        description.onNext(session.description)
    }

    /**
     * The session argument is the newly emitted one, not the stored property, which a same-id
     * emission does not update.
     */
    private fun buildRolesData(session: Session) {
        // Always emits five groups in this fixed order, including groups with empty lists; only
        // speakers are sorted, by name.
        val rolesData = arrayOf(UserType.Speaker, UserType.Artist, UserType.Exhibitor, UserType.Moderator, UserType.Sponsor).map {
            val header = buildRoleHeader(eventConfig.strings, it)
            val roles = buildRolesForType(it, session)
            RolesData(header, roles)
        }

        this.rolesData.onNext(rolesData)
    }

    private fun buildRoleHeader(eventStrings: EventStrings, userType: UserType): String {
        return getConfigDisplayMessageUseCase.getForRole(eventStrings, userType)
    }

    private fun buildRolesForType(userType: UserType, session: Session): List<Person> {
        // Any other user type gets an empty list.
        return when (userType) {
            UserType.Speaker -> session.speakers.sortedBy { it.name }
            UserType.Artist -> session.artists
            UserType.Exhibitor -> session.exhibitors
            UserType.Moderator -> session.moderators
            UserType.Sponsor -> session.sponsors
            else -> {
                listOf()
            }
        }
    }

    private fun buildTypeData() {
        // Names follow config order, not the session's. For example, config types [Keynote,
        // Workshop] with a session tagged Workshop give "Workshop"; a type with a blank name never
        // matches.
        val displayText = eventConfig.types.filter {
            it.name.isNotBlank() && session.eventTypes.any { eventType -> eventType.value == it.name }
        }.joinToString(", ", transform = { it.name })
        typesData.onNext(TypeData(displayText, session.colorString))
    }

    private fun buildFilterItemData() {
        // Each configured filter maps to its matching session values joined by ", "; an
        // unrecognised filter id yields title "Filter" with the filter's name as its value.
        val filters = eventConfig.filters.map {
            when (SessionFilterType.toSessionFilterType(it.id)) {
                SessionFilterType.COMPANY -> TypeItemData(it.name, session.companyFilters.joinToString(", ", transform = { filter -> filter.value }))
                SessionFilterType.AUDIENCE -> TypeItemData(it.name, session.audienceFilters.joinToString(", ", transform = { filter -> filter.value }))
                SessionFilterType.SUBJECT -> TypeItemData(it.name, session.subjectFilters.joinToString(", ", transform = { filter -> filter.value }))
                SessionFilterType.GEO_AREA -> TypeItemData(it.name, session.geoAreaFilters.joinToString(", ", transform = { filter -> filter.value }))
                else -> TypeItemData("Filter", it.name)
            }
        }

        // Subtypes only come from types whose sortOrder equals the session's eventTypeSort
        val sessionTypes = eventConfig.types.filter { it.sortOrder == session.eventTypeSort }
        // For example, if config types with the session's sort order have subtypes Lab and Talk
        // and the session lists Talk, one item ("Subtype", "Talk") is produced.
        val subtypes = sessionTypes.flatMap {
            it.subtypes
        }.map {
            it.name
        }.filter {
            session.eventSubtypes.any { subtype ->
                it == subtype.value
            }
        }.map {
            TypeItemData("Subtype", it)
        }

        // Custom fields are passed through as title and value pairs.
        val customFieldItems = session.customFields.map {
            TypeItemData(it.name, it.value)
        }

        // Filter the items to get rid of any entry with a blank title or value.
        val items = listOf(subtypes, filters, customFieldItems)
        // Final order is subtypes, then filters, then custom fields; a filter category the session
        // has no values for joins to "" and is dropped here.
        filterItemData.onNext(items.flatten().filter {
            it.title.isNotBlank() && !it.value.isNullOrBlank()
        })
    }

    private fun buildMediaUrl() {
        mediaUrl.onNext(session.mediaUrl)
    }

    private fun buildFileData() {
        // The condition reduces to this: files are shown unless the config requires authentication
        // and the user is signed out. For example, with showFilesWhenAuthenticated true and no
        // sign-in, an empty list is emitted.
        val files = session.files.takeIf {
            eventConfig.eventPrivacy.showFilesWhenAuthenticated.not() ||
                    (eventConfig.eventPrivacy.showFilesWhenAuthenticated && accountManager.isSignedIn())
        } ?: listOf()
        this.files.onNext(files)
    }

    private fun buildAttendeeData(attendees: List<Person>) {
        val items = if (eventConfig.eventPrivacy.showAttendees) {
            // Private attendees are removed before the limit, so up to 50 non-private attendees
            // are shown, in the source list's order.
            attendees.filter { !it.isPrivate }.take(50).map { UserListItemData.AttendeeItemData(it) }
        } else {
            listOf()
        }

        attendeeData.onNext(items)
    }

    private fun showWaitlistMessageIfNeeded(sessionId: String) {
        // Runs after a successful add; lookup errors are ignored and no message is shown.
        val disposable = getUserSessionsUseCase.getUserSessionForCurrentUser(sessionId)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.status == UserSessionStatus.WAITLISTED) {
                        messageEvents.onNext(eventConfig.strings.ticketingMessageWaitlisted)
                    }
                }, {})

        disposables + disposable
    }

    /**
     * Returns true when the caller must stop, and emits the frozen message at the same time, so
     * callers just return.
     */
    private fun handleFrozenSchedule(): Boolean {
        val scheduleIsFrozen = eventConfig.eventPrivacy.freezeSchedule
        if (scheduleIsFrozen) {
            messageEvents.onNext("Scheduling for this event has been frozen. Please contact the organizer for more information.")
        }
        return scheduleIsFrozen
    }

    private fun handleMySchedFailure(error: Throwable?, defaultErrorMessage: String) {
        // A null or blank error message falls back to the caller's default text.
        val message = if (error?.message.isNullOrBlank()) {
            defaultErrorMessage
        } else {
            error?.message
        }
        messageEvents.onNext(message ?: "")
    }

    /**
     * Header content: session name, first event type, session colour and pinned flag.
     */
    data class HeaderData(val title: String,
                          val headerType: String,
                          val sessionColorString: String,
                          val isPinned: Boolean)

    /**
     * show is false whenever displayText is blank.
     */
    data class CapacityStatusData(val displayText: String,
                                  val show: Boolean)

    data class DateTimeData(val displayDate: String,
                            val displayTime: String)

    data class LocationData(val venue: String,
                            val address: String)

    data class RolesData(val header: String,
                         val roles: List<Person>)

    data class TypeData(val displayText: String,
                        val colorString: String)

    /**
     * Built from the survey in fetchSurvey and replaced locally by submitFeedback.
     */
    data class FeedbackData(val title: String,
                            val ratingType: FeedbackRatingType,
                            val message: String,
                            val messageHint: String,
                            val showMessageInput: Boolean)

    /**
     * NOT_LOGGED_IN is set in supplyData; the two signed-in states come only from fetchSurvey.
     */
    enum class BottomActionState {
        NOT_LOGGED_IN,
        LOGGED_IN,
        LOGGED_IN_WITH_FEEDBACK
    }

    data class BottomActionData(val state: BottomActionState,
                                val isPinned: Boolean)

    /**
     * Coordinates are already parsed, with 0.0 for values that do not parse.
     */
    data class ShowMapScreenData(val venue: String,
                                 val address: String,
                                 val latitude: Double,
                                 val longitude: Double)

    data class ShowWebViewData(val url: String,
                               val title: String)

    /**
     * Built from the event title and hashtag plus the session name and short link.
     */
    data class ShowShareData(val eventName: String,
                             val sessionName: String,
                             val shortLink: String,
                             val twitterHash: String)
}
