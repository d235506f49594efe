/*
 * Builds and stores per-event filter preferences, either from the choices made in the filter UI or
 * as an all-enabled default taken from an event's configuration. Work on the current event first
 * reads its id from UserPreferencesRepository and treats a blank id as no current event. A reset
 * chains four steps in order: delete, read the id, look up the config, then save the defaults.
 */
package com.ixroro.repositories.preferences

import com.ixroro.models.config.EventConfig
import com.ixroro.models.filter.FilterData
import com.ixroro.models.filter.FilterPreferences
import com.ixroro.models.filter.FilterType
import com.ixroro.repositories.config.EventConfigRepository
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import javax.inject.Inject

class ModifyFiltersUseCase @Inject constructor(
    private val eventConfigRepository: EventConfigRepository,
    private val filterPreferencesRepository: FilterPreferencesRepository,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    /**
     * Every type, subtype and filter option in the config is set to true, plus an Untyped entry.
     * Date and venue are stored empty, the same value the All Dates and All Venues choices
     * produce.
     */
    fun saveDefaultFilterPreferencesForEvent(eventConfig: EventConfig): Completable {
        return filterPreferencesRepository.saveFilterPreferencesForEvent(
            eventConfig.eventId,
            FilterPreferences(
                "",
                "",
                getDefaultTypes(eventConfig) + getDefaultSubtypes(eventConfig),
                getDefaultFilters(eventConfig)
            )
        )
    }

    fun resetFiltersToDefaultForCurrentEvent(): Completable {
        // The delete runs first, so the old preferences are gone before the defaults are written.
        return deleteFiltersForCurrentEvent()
            .andThen(userPreferencesRepository.getCurrentEventId())
            .flatMap { eventId -> eventConfigRepository.getEventConfigForEvent(eventId) }
            .flatMapCompletable { eventConfig ->
                saveDefaultFilterPreferencesForEvent(eventConfig.readValueSafe())
            }
    }

    fun saveFiltersForCurrentEvent(filterData: List<FilterData>): Completable {
        // This object is built when the method is called, not on subscription, so a failed cast in
        // the extract helpers throws here rather than as a Completable error.
        val filterPreferences = FilterPreferences(
            extractSelectedDate(filterData),
            extractSelectedVenue(filterData),
            extractTypes(filterData),
            extractFilters(filterData)
        )

        return userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { eventId ->
                if (eventId.isNotBlank()) {
                    filterPreferencesRepository.saveFilterPreferencesForEvent(eventId, filterPreferences)
                } else {
                    // Because it is thrown inside flatMapCompletable, RxJava delivers it as the
                    // Completable's error.
                    throw Exception("No current event for save filter preferences")
                }
            }
            .logError()
    }

    fun deleteFiltersForCurrentEvent(): Completable {
        return userPreferencesRepository.getCurrentEventId()
            .flatMapCompletable { eventId ->
                if (eventId.isNotBlank()) {
                    filterPreferencesRepository.deleteFilterPreferencesForEvent(eventId)
                } else {
                    // With no current event there is nothing to delete, so this completes, unlike
                    // saving, which fails.
                    Completable.complete()
                }
            }
            .logError()
    }

    private fun getDefaultTypes(eventConfig: EventConfig): Map<String, Boolean> {
        // Example: types A and B give {Untyped=true, A=true, B=true}. A config type named Untyped
        // keeps that single key.
        return mapOf("Untyped" to true) + eventConfig.types.associate { it.name to true }
    }

    private fun getDefaultSubtypes(eventConfig: EventConfig): Map<String, Boolean> {
        // Subtypes of all types are flattened into one map, so duplicate names collapse to a
        // single true entry.
        return eventConfig.types
            .flatMap { it.subtypes }
            .associate { it.name to true }
    }

    private fun getDefaultFilters(eventConfig: EventConfig): Map<String, Boolean> {
        return eventConfig.filters
            .flatMap { it.options }
            .associate { it.name to true }
    }

    // The "All Dates" option is stored as no selection.
    private fun extractSelectedDate(filterData: List<FilterData>): String {
        val selectedDate =
            (filterData.find { it.filterType == FilterType.DATE } as? FilterData.FilterDropdownData)?.let {
                // getOrNull gives null for an index outside the option list; like a missing or
                // non-dropdown entry, that ends as an empty string.
                it.options?.getOrNull(it.selectedOptionIndex)
            }
        // Example: with options [All Dates, X], index 1 returns X's id, while index 0 or 5 returns
        // an empty string.
        return if (selectedDate?.id == "All Dates") "" else selectedDate?.id ?: ""
    }

    // The "All Venues" option is stored as no selection.
    private fun extractSelectedVenue(filterData: List<FilterData>): String {
        val selectedVenue =
            (filterData.find { it.filterType == FilterType.VENUE } as? FilterData.FilterDropdownData)?.let {
                // Only the first VENUE entry counts, and it falls back to an empty string in the
                // same cases as the date.
                it.options?.getOrNull(it.selectedOptionIndex)
            }
        return if (selectedVenue?.id == "All Venues") "" else selectedVenue?.id ?: ""
    }

    private fun extractTypes(filterData: List<FilterData>): Map<String, Boolean> {
        // Every TYPE entry must be a FilterToggleGroupData or the cast throws. Options from all
        // groups are merged, and for a repeated name associate keeps the last isEnabled value.
        val allOptions = filterData.filter { it.filterType == FilterType.TYPE }
            .map { it as FilterData.FilterToggleGroupData }
            .flatMap { it.options }

        return allOptions.associate { it.name to it.isEnabled }
    }

    private fun extractFilters(filterData: List<FilterData>): Map<String, Boolean> {
        // Same merge and cast requirement as extractTypes, applied to FILTER entries.
        val allOptions = filterData.filter { it.filterType == FilterType.FILTER }
            .map { it as FilterData.FilterToggleGroupData }
            .flatMap { it.options }

        return allOptions.associate { it.name to it.isEnabled }
    }
}
