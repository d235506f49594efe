/*
 * Fetches the config and the preferences in parallel, then loads the sessions of the config's
 * event, since their dates are needed. From these it builds a list of FilterData: a date dropdown,
 * a venue dropdown, a type toggle group, an optional subtype group, and one toggle group per
 * configured filter. Selection state comes from FilterPreferences. A dropdown picks the option
 * whose id equals the stored value, and a toggle is on only where the stored map holds true.
 * Errors reach the caller after passing through logError.
 */
package com.ixroro.repositories.preferences

import com.ixroro.models.config.EventConfig
import com.ixroro.models.filter.FilterData
import com.ixroro.models.filter.FilterData.FilterDropdownData.FilterDropdownOptionData
import com.ixroro.models.filter.FilterData.FilterToggleGroupData.FilterToggleGroupOptionData
import com.ixroro.models.filter.FilterPreferences
import com.ixroro.models.filter.FilterType
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.repositories.session.SessionsRepository
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.logError
import com.ixroro.utils.extensions.toInstantMillis
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

/**
 * Builds the filter screen rows from the current event's config, its session days and the stored
 * preferences. The inverse of ModifyFiltersUseCase.saveFiltersForCurrentEvent.
 */
class GetFiltersUseCase @Inject constructor(
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val getFilterPreferencesUseCase: GetFilterPreferencesUseCase,
    private val sessionsRepository: SessionsRepository,
    private val timeBuilder: TimeBuilder
) {

    /**
     * Singles.zip waits for both sources. The sessions request starts only afterwards because it
     * needs config.eventId. Dates are the sessions' sortDate strings with blanks dropped,
     * duplicates removed and the rest sorted as text; for example b, blank, a, b gives a, b.
     */
    fun getFilters(): Single<List<FilterData>> =
        Singles.zip(
            getEventConfigUseCase.getEventConfigForCurrentEvent(),
            getFilterPreferencesUseCase.getFilterPreferencesForCurrentEvent()
        )
            .flatMap { (config, preferences) ->
                sessionsRepository.getSessionsForEvent(config.eventId).map { sessions ->
                    val dates = sessions.values.map { it.sortDate }.filter { it.isNotBlank() }.distinct().sorted()
                    buildFilters(config, preferences, dates)
                }
            }
            .logError()

    /**
     * The first option of each dropdown ("All Dates", "All Venues") stands for no selection.
     */
    private fun buildFilters(config: EventConfig, preferences: FilterPreferences, dates: List<String>): List<FilterData> {
        // Each date option keeps the raw sortDate as its id, so it can equal preferences.date. The
        // label is that date parsed with config.useEventTimezoneOrNull() and formatted as
        // DATE_LONG.
        val dateOptions = listOf(FilterDropdownOptionData(id = ALL_DATES, displayName = ALL_DATES)) + dates.map { date ->
            val day = timeBuilder.parseDate(date, config.useEventTimezoneOrNull())
            FilterDropdownOptionData(
                id = date,
                displayName = timeBuilder.buildDisplayDateFromTime(day.toInstantMillis(), config.useEventTimezoneOrNull(), TimeBuilder.Format.DATE_LONG)
            )
        }
        // Venue options use the name as both id and label, so preferences.venue holds a name. If
        // two venues share a name, indexOfFirst selects the first.
        val venueOptions = listOf(FilterDropdownOptionData(id = ALL_VENUES, displayName = ALL_VENUES)) +
                config.venues.map { FilterDropdownOptionData(id = it.name, displayName = it.name) }

        // Untyped always comes first and has no color. A type that is missing from
        // preferences.types or set to false is off, and a null color becomes an empty string.
        val typeOptions = listOf(FilterToggleGroupOptionData(name = UNTYPED, colorString = "", isEnabled = preferences.types[UNTYPED] == true)) +
                config.types.map { FilterToggleGroupOptionData(name = it.name, colorString = it.color.orEmpty(), isEnabled = preferences.types[it.name] == true) }
        // Subtypes of all types are pooled and distinct removes equal ones, so a subtype shared by
        // two types shows once. Subtypes look up their state in preferences.types by name, the
        // same map the types use.
        val subtypeOptions = config.types.flatMap { it.subtypes }.distinct()
            .map { FilterToggleGroupOptionData(name = it.name, colorString = "", isEnabled = preferences.types[it.name] == true) }

        // listOfNotNull drops the subtype group when it is null. With no stored match,
        // indexOfFirst gives -1 and coerceAtLeast(0) selects option 0, so a stored date that no
        // session has any more falls back to All Dates. Filter options are keyed by name alone, so
        // options with the same name in two filters share one setting.
        return listOfNotNull(
            FilterData.FilterDropdownData(
                id = "date",
                filterType = FilterType.DATE,
                label = "Date",
                options = dateOptions,
                selectedOptionIndex = dateOptions.indexOfFirst { it.id == preferences.date }.coerceAtLeast(0)
            ),
            FilterData.FilterDropdownData(
                id = "venue",
                filterType = FilterType.VENUE,
                label = "Venue",
                options = venueOptions,
                selectedOptionIndex = venueOptions.indexOfFirst { it.id == preferences.venue }.coerceAtLeast(0)
            ),
            FilterData.FilterToggleGroupData(id = "types", filterType = FilterType.TYPE, name = "Types", options = typeOptions),
            if (subtypeOptions.isEmpty()) null else
                FilterData.FilterToggleGroupData(id = "subtypes", filterType = FilterType.TYPE, name = "Subtypes", options = subtypeOptions)
        ) + config.filters.map { filter ->
            FilterData.FilterToggleGroupData(
                id = filter.id,
                filterType = FilterType.FILTER,
                name = filter.name,
                options = filter.options.map { FilterToggleGroupOptionData(name = it.name, colorString = "", isEnabled = preferences.filters[it.name] == true) }
            )
        }
    }

    /**
     * These labels also serve as option ids and preference keys, so a stored "All Dates" or
     * "Untyped" maps back to these options.
     */
    companion object {
        private const val ALL_DATES = "All Dates"
        private const val ALL_VENUES = "All Venues"
        private const val UNTYPED = "Untyped"
    }
}
