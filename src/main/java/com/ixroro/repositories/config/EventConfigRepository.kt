/*
 * Converts event configuration between three forms: the network response, the domain EventConfig
 * and the flat database row. It also coordinates reads and deletes across the per-event
 * repositories. fetchEventConfig downloads the config using the stored last update time, converts
 * it with toEventConfig, then passes it to FetchEventConfigMapper, which is given this repository.
 * getEventConfigForEvent reads the stored row plus the filters, types, venues and registration
 * fields for one event id, and deleteConfigForEvent clears those same five stores. The row holds
 * only scalar columns, so list fields read from it are empty and are supplied by the other
 * repositories.
 */
package com.ixroro.repositories.config

import com.ixroro.models.Subtype
import com.ixroro.models.Type
import com.ixroro.models.Venue
import com.ixroro.models.config.EventConfig
import com.ixroro.models.event.EventPrivacy
import com.ixroro.models.event.EventStrings
import com.ixroro.models.event.VideoStreamPrivacy
import com.ixroro.models.filter.Filter
import com.ixroro.models.filter.FilterOption
import com.ixroro.models.registration.RegistrationField
import com.ixroro.models.registration.RegistrationFieldType
import com.ixroro.network.config.NetworkEventConfig
import com.ixroro.network.config.NetworkEventStrings
import com.ixroro.network.event.EventsApi
import com.ixroro.network.event.NetworkEventSubtype
import com.ixroro.network.event.NetworkEventType
import com.ixroro.network.event.NetworkEventVenue
import com.ixroro.network.event.NetworkFilter
import com.ixroro.network.event.NetworkFilterOption
import com.ixroro.network.event.NetworkVideoStreamPrivacy
import com.ixroro.network.registration.NetworkRegistrationField
import com.ixroro.persistence.DbEventConfig
import com.ixroro.persistence.EventConfigQueries
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.event.EventTypeRepository
import com.ixroro.repositories.event.VenueRepository
import com.ixroro.repositories.filter.FilterRepository
import com.ixroro.repositories.registration.RegistrationRepository
import com.ixroro.repositories.utils.toEventPrivacy
import com.ixroro.utils.Optional
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

/**
 * The query object and the four repositories are internal rather than private, so other code in
 * the module can reach them. This includes the mapper that receives this instance in
 * fetchEventConfig.
 */
class EventConfigRepository @Inject constructor(
        private val prefManager: PrefManager,
        private val eventsApi: EventsApi,
        internal val eventConfigQueries: EventConfigQueries,
        internal val filterRepository: FilterRepository,
        internal val eventTypeRepository: EventTypeRepository,
        internal val venueRepository: VenueRepository,
        internal val registrationRepository: RegistrationRepository,
) {

    /**
     * Returns a Single that downloads, converts and post-processes the config. Nothing runs until
     * it is subscribed, and a failed request or a failed step reaches the subscriber as an error.
     */
    fun fetchEventConfig(): Single<EventConfig> {
        // The request is parameterised by prefManager.lastUpdateTime, so its result depends on
        // whatever value that preference currently holds. An exception thrown inside toEventConfig
        // is turned into an error of the Single by map.
        return eventsApi.fetchEventConfig(prefManager.lastUpdateTime)
                .map { response -> toEventConfig(response.result) }
                .flatMap(FetchEventConfigMapper(this))
    }

    /**
     * Yields Optional.NoValue when no config row exists for eventId. The four list reads still run
     * and are still zipped in that case.
     */
    fun getEventConfigForEvent(eventId: String): Single<Optional<EventConfig>> {
        // zip subscribes to all five sources and emits once each has produced a value. If any
        // source fails, the whole result fails, and no partial AllEventConfigData reaches
        // EventConfigForEventMapper.
        return Singles.zip(
                Single.fromCallable {
                    // The function reference is the row mapper, so the query calls
                    // mapDbEventConfigToEventConfig with one argument per column.
                    // executeAsOneOrNull gives null for zero rows and throws if the id matches
                    // more than one. Wrapping the query in fromCallable defers it until
                    // subscription.
                    eventConfigQueries.get(eventId, this::mapDbEventConfigToEventConfig)
                            .executeAsOneOrNull()
                            .let {
                                // The null from a missing row becomes Optional.NoValue. zip cannot
                                // carry a null value, so the absence has to be expressed as an
                                // object.
                                if (it != null) Optional.Value(it) else Optional.NoValue
                            }
                },
                filterRepository.getAllFiltersForEvent(eventId),
                eventTypeRepository.getAllTypesForEvent(eventId),
                venueRepository.getAllVenuesForEvent(eventId),
                registrationRepository.getRegistrationFieldsForEvent(eventId)
        ) { eventConfig, filters, types, venues, registrationFields ->
            AllEventConfigData(eventConfig, filters, types, venues, registrationFields)
        }.map(EventConfigForEventMapper)
    }

    /**
     * Removes the config row and every per-event list for eventId. It completes only when all five
     * deletions have completed.
     */
    fun deleteConfigForEvent(eventId: String): Completable {
        // mergeArray subscribes to all five Completables together, so no deletion order is
        // guaranteed. If one fails, the merged Completable errors at once and the others are
        // disposed, which can leave some stores already cleared and others not.
        return Completable.mergeArray(
                Completable.fromCallable { eventConfigQueries.deleteForId(eventId) },
                venueRepository.deleteAllVenuesForEvent(eventId),
                eventTypeRepository.deleteAllTypesForEvent(eventId),
                filterRepository.deleteAllFiltersForEvent(eventId),
                registrationRepository.deleteAllForEvent(eventId),
        )
    }

    //Transform database format to conventional EventConfig
    @Suppress("LongParameterList", "ComplexMethod")
    private fun mapDbEventConfigToEventConfig(
            id: String,
            title: String?,
            baseUrl: String?,
            bannerUrl: String?,
            sponsorUrl: String?,
            sponsorBannerUrl: String?,
            fileMapUrl: String?,
            status: String?,
            location: String?,
            locale: String?,
            startTime: Long?,
            endTime: Long?,
            timezone: String?,
            customMessage: String?,
            twitterHandle: String?,
            twitterHashTag: String?,
            lastModified: Long?,
            enableAttendees: Boolean?,
            enableAuthenticationForFiles: Boolean?,
            enableCustomPage: Boolean?,
            enableDirectoryArtists: Boolean?,
            enableDirectoryAttendees: Boolean?,
            enableDirectoryExhibitors: Boolean?,
            enableDirectoryVolunteers: Boolean?,
            enableDeviceTime: Boolean?,
            enableFreezeSchedule: Boolean?,
            enableGeoMap: Boolean?,
            enableMap: Boolean?,
            enableRequireSignIn: Boolean?,
            enableSignUp: Boolean?,
            enableSurvey: Boolean?,
            enableTwitter: Boolean?,
            enableWaitlist: Boolean?,
            registrationRequired: Boolean?,
            showRegistrationForm: Boolean?,
            isRegistrationFormSkippable: Boolean?,
            videoStreamRequiresSignIn: Boolean?,
            videoStreamRequiresSessionRegistration: Boolean?,
            videoStreamMinsBeforeSessionStart: Long?,
            registrationIntro: String?,
            textLimited: String?,
            textFilling: String?,
            textFree: String?,
            textFull: String?,
            textWaitlisted: String?,
            textTicketingWaitlisted: String?,
            textSponsorLevelZero: String?,
            textSponsorLevelOne: String?,
            textSponsorLevelTwo: String?,
            textSponsorLevelThree: String?,
            textArtists: String?,
            textModerators: String?,
            textAttendees: String?,
            textExhibitors: String?,
            textSponsors: String?,
            textSpeakers: String?,
            textVolunteers: String?,
            textRsvp: String?,
    ): EventConfig {
        // Every nullable column falls back to "", 0L or false. Directory flags are stored as
        // enable and read back as hide = !(enable ?: false), so a null column reads as hidden. For
        // example, enableDirectoryArtists null gives hideArtistDirectory true, and true gives
        // false. Filters, registration fields, types and venues are left empty because the row has
        // no columns for them.
        return EventConfig(
                eventId = id,
                title = title ?: "",
                baseUrl = baseUrl ?: "",
                bannerUrl = bannerUrl ?: "",
                sponsorUrl = sponsorUrl ?: "",
                sponsorBanner = sponsorBannerUrl ?: "",
                fileMapUrl = fileMapUrl ?: "",
                status = status ?: "",
                location = location ?: "",
                locale = locale ?: "",
                startTime = startTime ?: 0L,
                endTime = endTime ?: 0L,
                timeZone = timezone ?: "",
                message = customMessage ?: "",
                twitterHandle = twitterHandle ?: "",
                twitterHashTag = twitterHashTag ?: "",
                lastModified = lastModified ?: 0L,
                showCustomPage = enableCustomPage ?: false,
                hideArtistDirectory = !(enableDirectoryArtists ?: false),
                hideAttendeeDirectory = !(enableDirectoryAttendees ?: false),
                hideExhibitorDirectory = !(enableDirectoryExhibitors ?: false),
                hideVolunteerDirectory = !(enableDirectoryVolunteers ?: false),
                registrationRequired = registrationRequired ?: false,
                showRegistrationForm = showRegistrationForm ?: false,
                isRegistrationFormSkippable = isRegistrationFormSkippable ?: false,
                showDeviceTime = enableDeviceTime ?: false,
                showGeoMap = enableGeoMap ?: false,
                showMap = enableMap ?: false,
                surveyEnabled = enableSurvey ?: false,
                showTwitter = enableTwitter ?: false,
                waitlistEnabled = enableWaitlist ?: false,
                registrationIntro = registrationIntro ?: "",
                filters = listOf(),
                registrationFields = listOf(),
                eventPrivacy = EventPrivacy(
                        showAttendees = enableAttendees ?: false,
                        showFilesWhenAuthenticated = enableAuthenticationForFiles ?: false,
                        requiresLogin = enableRequireSignIn ?: false,
                        allowSignUp = enableSignUp ?: false,
                        freezeSchedule = enableFreezeSchedule ?: false,
                ),
                videoStreamPrivacy = VideoStreamPrivacy(
                        requireSignIn = videoStreamRequiresSignIn ?: false,
                        requireRegisteredToSession = videoStreamRequiresSessionRegistration ?: false,
                        minTimeBeforeSessionStart = videoStreamMinsBeforeSessionStart ?: 0L,
                ),
                strings = EventStrings(
                        limited = textLimited ?: "",
                        filling = textFilling ?: "",
                        free = textFree ?: "",
                        full = textFull ?: "",
                        waitlisted = textWaitlisted ?: "",
                        ticketingMessageWaitlisted = textTicketingWaitlisted ?: "",
                        sponsorsLevelZero = textSponsorLevelZero ?: "",
                        sponsorsLevelOne = textSponsorLevelOne ?: "",
                        sponsorsLevelTwo = textSponsorLevelTwo ?: "",
                        sponsorsLevelThree = textSponsorLevelThree ?: "",
                        artists = textArtists ?: "",
                        moderators = textModerators ?: "",
                        attendees = textAttendees ?: "",
                        exhibitors = textExhibitors ?: "",
                        sponsors = textSponsors ?: "",
                        speakers = textSpeakers ?: "",
                        volunteers = textVolunteers ?: "",
                        rsvp = textRsvp ?: "",
                ),
                types = emptyList(),
                venues = emptyList(),
        )
    }

    /**
     * Builds the domain config from the network payload. The event id is derived first because
     * each registration field is stamped with it.
     */
    private fun toEventConfig(networkConfig: NetworkEventConfig): EventConfig {
        // The event id is the subdomain of the base URL
        val eventId = networkConfig.base.substringAfter("//").substringBefore(".")
        // A base made of a scheme, "//" and then labels abc, def, ghi yields eventId abc. With no
        // "//" the whole base is used, and with no dot everything after "//" is used. start and
        // end are multiplied by 1000, so 1500 becomes 1500000. lastModified is copied unscaled. A
        // missing video stream privacy block defaults to false, false and -1, and missing filter,
        // type and venue lists become empty.
        return EventConfig(
                eventId = eventId,
                title = networkConfig.title ?: "",
                baseUrl = networkConfig.base,
                bannerUrl = networkConfig.banner ?: "",
                sponsorUrl = networkConfig.sponsor_url ?: "",
                sponsorBanner = networkConfig.sponsor_banner ?: "",
                fileMapUrl = networkConfig.file_map ?: "",
                status = networkConfig.status ?: "",
                location = networkConfig.location ?: "",
                locale = networkConfig.locale ?: "",
                startTime = networkConfig.start * 1000,
                endTime = networkConfig.end * 1000,
                timeZone = networkConfig.timezone,
                message = networkConfig.message ?: "",
                twitterHandle = networkConfig.twitter_name ?: "",
                twitterHashTag = networkConfig.twitter_hash ?: "",
                lastModified = networkConfig.modified,
                showCustomPage = networkConfig.custom_page_enabled,
                hideArtistDirectory = networkConfig.hide_dir_artists,
                hideAttendeeDirectory = networkConfig.hide_dir_attendees,
                hideExhibitorDirectory = networkConfig.hide_dir_exhibitors,
                hideVolunteerDirectory = networkConfig.hide_dir_volunteers,
                registrationRequired = networkConfig.registration_required,
                showRegistrationForm = networkConfig.show_registration_flow,
                isRegistrationFormSkippable = networkConfig.registration_form.is_skippable ?: false,
                showDeviceTime = networkConfig.timezone_picker,
                showGeoMap = networkConfig.geo_map,
                showMap = networkConfig.map,
                surveyEnabled = networkConfig.surveyenabled,
                showTwitter = networkConfig.twitter,
                waitlistEnabled = networkConfig.waitlist_enabled,
                registrationIntro = networkConfig.registration_form.intro ?: "",
                filters = networkConfig.filters?.map(this::toFilter) ?: emptyList(),
                types = networkConfig.type?.map(this::toType) ?: emptyList(),
                venues = networkConfig.venues?.map(this::toVenue) ?: emptyList(),
                eventPrivacy = networkConfig.privacy?.toEventPrivacy() ?: EventPrivacy(),
                videoStreamPrivacy = networkConfig.video_stream_privacy?.let { toVideoStreamPrivacy(it) }
                        ?: VideoStreamPrivacy(false, false, -1L),
                strings = toEventStrings(networkConfig.strings),
                registrationFields = networkConfig.registration_form.fields.map { toRegistrationField(it, eventId) },
        )
    }

    /**
     * Produces the row stored by the query layer. It mirrors mapDbEventConfigToEventConfig, so a
     * value written here and read back there returns unchanged. The directory flags are inverted
     * on the way in: hideArtistDirectory true is stored as enableDirectoryArtists false and is
     * read back as hidden.
     */
    internal fun toDbEventConfig(eventConfig: EventConfig): DbEventConfig {
        // The lists on EventConfig (filters, types, venues, registration fields) have no columns
        // here. Persisting them is left to the other repositories, and whatever this row holds for
        // them is dropped.
        return DbEventConfig(
                id = eventConfig.eventId,
                title = eventConfig.title,
                baseUrl = eventConfig.baseUrl,
                bannerUrl = eventConfig.bannerUrl,
                sponsorUrl = eventConfig.sponsorUrl,
                sponsorBannerUrl = eventConfig.sponsorBanner,
                fileMapUrl = eventConfig.fileMapUrl,
                status = eventConfig.status,
                location = eventConfig.location,
                locale = eventConfig.locale,
                startTime = eventConfig.startTime,
                endTime = eventConfig.endTime,
                timezone = eventConfig.timeZone,
                customMessage = eventConfig.message,
                twitterHandle = eventConfig.twitterHandle,
                twitterHashTag = eventConfig.twitterHashTag,
                lastModified = eventConfig.lastModified,
                enableAttendees = eventConfig.eventPrivacy.showAttendees,
                enableAuthenticationForFiles = eventConfig.eventPrivacy.showFilesWhenAuthenticated,
                enableCustomPage = eventConfig.showCustomPage,
                enableDirectoryArtists = !eventConfig.hideArtistDirectory,
                enableDirectoryAttendees = !eventConfig.hideAttendeeDirectory,
                enableDirectoryExhibitors = !eventConfig.hideExhibitorDirectory,
                enableDirectoryVolunteers = !eventConfig.hideVolunteerDirectory,
                enableDeviceTime = eventConfig.showDeviceTime,
                enableFreezeSchedule = eventConfig.eventPrivacy.freezeSchedule,
                enableGeoMap = eventConfig.showGeoMap,
                enableMap = eventConfig.showMap,
                enableRequireSignIn = eventConfig.eventPrivacy.requiresLogin,
                enableSignUp = eventConfig.eventPrivacy.allowSignUp,
                enableSurvey = eventConfig.surveyEnabled,
                enableTwitter = eventConfig.showTwitter,
                enableWaitlist = eventConfig.waitlistEnabled,
                registrationRequired = eventConfig.registrationRequired,
                showRegistrationForm = eventConfig.showRegistrationForm,
                isRegistrationFormSkippable = eventConfig.isRegistrationFormSkippable,
                videoStreamRequireSignIn = eventConfig.videoStreamPrivacy.requireSignIn,
                videoStreamRequireSessionRegistration = eventConfig.videoStreamPrivacy.requireRegisteredToSession,
                videoStreamMinsBeforeSessionStart = eventConfig.videoStreamPrivacy.minTimeBeforeSessionStart,
                registrationIntro = eventConfig.registrationIntro,
                textLimited = eventConfig.strings.limited,
                textFilling = eventConfig.strings.filling,
                textFree = eventConfig.strings.free,
                textFull = eventConfig.strings.full,
                textWaitlisted = eventConfig.strings.waitlisted,
                textTicketingWaitlisted = eventConfig.strings.ticketingMessageWaitlisted,
                textSponsorLevelZero = eventConfig.strings.sponsorsLevelZero,
                textSponsorLevelOne = eventConfig.strings.sponsorsLevelOne,
                textSponsorLevelTwo = eventConfig.strings.sponsorsLevelTwo,
                textSponsorLevelThree = eventConfig.strings.sponsorsLevelThree,
                textArtists = eventConfig.strings.artists,
                textModerators = eventConfig.strings.moderators,
                textAttendees = eventConfig.strings.attendees,
                textExhibitors = eventConfig.strings.exhibitors,
                textSponsors = eventConfig.strings.sponsors,
                textSpeakers = eventConfig.strings.speakers,
                textVolunteers = eventConfig.strings.volunteers,
                textRsvp = eventConfig.strings.rsvp,
        )
    }

    /**
     * Each missing network string becomes "", so the domain EventStrings never holds null. Callers
     * cannot tell an absent string from an empty one.
     */
    private fun toEventStrings(networkStrings: NetworkEventStrings) =
            EventStrings(
                    limited = networkStrings.limited ?: "",
                    filling = networkStrings.filling ?: "",
                    free = networkStrings.free ?: "",
                    full = networkStrings.full ?: "",
                    waitlisted = networkStrings.waitlisted ?: "",
                    ticketingMessageWaitlisted = networkStrings.ticketing_message_waitlisted ?: "",
                    sponsorsLevelZero = networkStrings.sponsors_lvl_0 ?: "",
                    sponsorsLevelOne = networkStrings.sponsors_lvl_1 ?: "",
                    sponsorsLevelTwo = networkStrings.sponsors_lvl_2 ?: "",
                    sponsorsLevelThree = networkStrings.sponsors_lvl_3 ?: "",
                    artists = networkStrings.artists ?: "",
                    moderators = networkStrings.moderators ?: "",
                    attendees = networkStrings.attendees ?: "",
                    exhibitors = networkStrings.exhibitors ?: "",
                    sponsors = networkStrings.sponsors ?: "",
                    speakers = networkStrings.speakers ?: "",
                    volunteers = networkStrings.volunteers ?: "",
                    rsvp = networkStrings.rsvp ?: "",
            )

    /**
     * Passed by position, so the argument order must match VideoStreamPrivacy's constructor:
     * sign-in, session registration, then time. The time is multiplied by 1000, so 5 becomes 5000.
     */
    private fun toVideoStreamPrivacy(networkPrivacy: NetworkVideoStreamPrivacy) = VideoStreamPrivacy(
            networkPrivacy.requireLoggedIn,
            networkPrivacy.requireRegisteredToSession,
            networkPrivacy.minTimeBeforeSessionStart * 1000
    )

    /**
     * A null address or name becomes "". nums is passed through unchanged as the capacity.
     */
    private fun toVenue(networkVenue: NetworkEventVenue): Venue {
        // No validation is done here, so a venue with neither name nor address still produces an
        // entry with two empty strings.
        return Venue(
                address = networkVenue.address ?: "",
                name = networkVenue.name ?: "",
                capacity = networkVenue.nums,
        )
    }

    /**
     * Filters with a null id all map to "", so several can end up sharing the same id. Null
     * options become an empty list.
     */
    private fun toFilter(networkFilter: NetworkFilter): Filter {
        // Each option is converted with toFilterOption in its original order.
        return Filter(
                id = networkFilter.id ?: "",
                name = networkFilter.name ?: "",
                options = networkFilter.options?.map(this::toFilterOption) ?: emptyList()
        )
    }

    /**
     * A null id or name becomes "", following the same rule as toFilter.
     */
    private fun toFilterOption(networkOption: NetworkFilterOption): FilterOption {
        // Options keep their network order because the caller maps the list element by element.
        return FilterOption(
                id = networkOption.id ?: "",
                name = networkOption.name ?: ""
        )
    }

    /**
     * Unlike the other converters, this one has no defaults for id, confid, name, sortorder or
     * color; they are copied as received. Only a null subtype list is replaced, with an empty
     * list.
     */
    private fun toType(networkType: NetworkEventType): Type {
        // The event id here is taken from the type's own confid and not from the id derived from
        // the base URL, so the two can differ.
        return Type(
                id = networkType.id,
                eventId = networkType.confid,
                name = networkType.name,
                sortOrder = networkType.sortorder,
                subtypes = networkType.subtypes?.map(this::toSubtype) ?: emptyList(),
                color = networkType.color,
        )
    }

    /**
     * A null subtype name becomes "".
     */
    private fun toSubtype(networkSubtype: NetworkEventSubtype): Subtype {
        // Only the name is kept from the network subtype.
        return Subtype(
                name = networkSubtype.name ?: ""
        )
    }

    /**
     * Maps one form field to the domain model. The network name becomes the id, the title becomes
     * the display name, and the value starts as "". enabled is the negation of frozen, so a frozen
     * field is disabled. The eventId argument comes from the base URL, not from the field itself.
     */
    private fun toRegistrationField(networkField: NetworkRegistrationField, eventId: String): RegistrationField {
        return RegistrationField(
                id = networkField.name,
                eventId = eventId,
                name = networkField.title,
                type = RegistrationFieldType.getFromValue(networkField.type),
                value = "",
                maxLength = networkField.length,
                required = networkField.required,
                enabled = !networkField.frozen
        )
    }

    //Helpers
    internal data class AllEventConfigData(
            val eventConfig: Optional<EventConfig>,
            val filters: List<Filter>,
            val types: List<Type>,
            val venues: List<Venue>,
            val registrationFields: List<RegistrationField>,
    )

}
