/*
 * Backs a notification screen by loading the current event's config into banner data and fetching
 * that event's notifications, then exposing the results as read-only RxJava streams. Each fetch
 * runs on the IO scheduler and sets a loading flag around the work. It pairs every notification
 * with a formatted send date and pushes failures out as one-off error messages. Every subscription
 * is added to one composite, which is disposed when the ViewModel is cleared.
 */
package com.ixroro.ui.notification

import androidx.lifecycle.ViewModel
import com.ixroro.models.Notification
import com.ixroro.models.config.EventConfig
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.BaseNotificationManager
import com.ixroro.repositories.GetNotificationsUseCase
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.utils.TimeBuilder
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class NotificationViewModel @Inject constructor(
    private val notificationManager: BaseNotificationManager,
    private val prefManager: PrefManager,
    private val getEventConfigUseCase: GetEventConfigUseCase,
    private val getNotificationsUseCase: GetNotificationsUseCase,
    private val timeBuilder: TimeBuilder
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Behavior subjects replay their latest value, so an observer that subscribes later, such as a
     * recreated view, still gets the current banner, list and loading state.
     */
    private val bannerData = BehaviorSubject.create<BannerData>()
    private val notifications = BehaviorSubject.create<List<NotificationData>>()
    private val showLoading = BehaviorSubject.create<Boolean>()
    /**
     * A publish subject delivers an error only to observers that are already subscribed, so a past
     * error is not shown again after resubscribing.
     */
    private val errorMessageEvents = PublishSubject.create<String>()


    init {
        // Config errors go to an empty handler, so on failure the banner stream never emits.
        // Nothing switches threads, so values arrive on an IO thread.
        disposables +
            getEventConfigUseCase.getEventConfigForCurrentEvent()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { eventConfig -> updateBannerData(eventConfig) },
                    { })

        fetchNotifications()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun observeBannerData(): Observable<BannerData> = bannerData.hide()

    fun observeNotifications(): Observable<List<NotificationData>> = notifications.hide()

    fun observeShowLoading(): Observable<Boolean> = showLoading.hide()

    fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()


    fun refreshNotifications() {
        // Dismisses the notifications already on display before the list is reloaded.
        notificationManager.dismissAllNotifications()
        fetchNotifications()
    }

    private fun fetchNotifications() {
        disposables +
            getNotificationsUseCase.getAllNotificationsForCurrentEvent()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading.onNext(true) }
                .map { notifications ->
                    notifications.map {
                        NotificationData(
                            it,
                            timeBuilder.buildDisplayDateFromTime(
                                it.dateSent,
                                null,
                                TimeBuilder.Format.DATE_LONG_WITH_TIME
                            )
                        )
                    }
                }
                .doOnEvent { _, _ -> showLoading.onNext(false) }
                .subscribe(
                    { notifications ->
                        prefManager.hasNotification = false
                        this.notifications.onNext(notifications)
                    },
                    { error ->
                        errorMessageEvents.onNext(error.message.orEmpty())
                    }
                )
    }


    private fun updateBannerData(eventConfig: EventConfig) {
        bannerData.onNext(BannerData(eventConfig.bannerUrl, eventConfig.title))
    }


    data class BannerData(
        val bannerUrl: String,
        val title: String
    )

    data class NotificationData(
        val notification: Notification,
        val displayTime: String
    )
}
