/*
 * Dagger-injected base fragment that sends an analytics screen view on every resume, tagged with
 * the current event's id when one is configured. Unlike the activity base, it has no
 * shouldLogScreen opt-out and no authentication or transition handling.
 */
package com.ixroro.ui.base

import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.utils.Optional
import com.ixroro.utils.extensions.plus
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

abstract class BaseFragment : DaggerFragment(), AnalyticsInterface {

    @Inject
    lateinit var analyticsManager: BaseAnalyticsRecorder

    @Inject
    lateinit var getEventConfigUseCase: GetEventConfigUseCase

    private val disposables = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        // This is the same lookup as the activity's: the config is read on io, sendScreen runs on
        // the main thread, and the subscription is handed to disposables. A missing config sends a
        // null event id.
        disposables + getEventConfigUseCase
            .getEventConfigForCurrentEventOptional()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { optional: Optional<EventConfig> ->
                analyticsManager.sendScreen(optional.readValue()?.eventId, analyticsScreen.screenName)
            }
    }

    override fun onDestroy() {
        // Disposal happens in onDestroy, not onDestroyView, so the subscriptions last for the
        // fragment's whole lifetime.
        disposables.dispose()
        super.onDestroy()
    }
}
