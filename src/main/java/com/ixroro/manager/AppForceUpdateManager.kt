package com.ixroro.manager

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/**
 * App update manager for forcing users to always update the version of the app,
 * using the Play Core in-app update flow.
 *
 *  The update prompt only shows once the installed version has been stale for at least
 *  [DAYS_BETWEEN_FLEXIBLE_PROMPT] days since the update became available in the Play Store.
 */
class AppForceUpdateManager @Inject constructor() {

    /**
     * Created from the first activity passed to startAppUpdate and kept for all later calls.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Carries the outcome of the update screen from handleActivityResult to the Single returned by
     * startAppUpdate. It does not replay, so a result that arrives while nothing is subscribed is
     * lost.
     */
    private var appUpdateAttempt: PublishSubject<ForceUpdateResult> = PublishSubject.create()

    fun startAppUpdateIfAvailable(activity: Activity): Single<ForceUpdateResult> = startAppUpdate(
        activity,
        false
    )

    fun resumeAppUpdateIfInProgress(activity: Activity): Single<ForceUpdateResult> = startAppUpdate(
        activity,
        true
    )

    /**
     * Handle the app update on activity's onActivityResult.
     *
     * @return Boolean indicating whether activity result was handled or not.
     *      If true, then [Activity.onActivityResult] should return,
     *      not invoking super method.
     */
    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Every result code under this request code is consumed here, so the caller must not pass
        // the result on.
        return if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // RESULT_OK and RESULT_CANCELED each emit a value and then complete the subject. Any
            // other code ends it with an error.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    appUpdateAttempt.onNext(ForceUpdateResult.SUCCESS)
                    appUpdateAttempt.onComplete()
                }
                Activity.RESULT_CANCELED -> {
                    appUpdateAttempt.onNext(ForceUpdateResult.CANCELLED)
                    appUpdateAttempt.onComplete()
                }
                else ->
                    appUpdateAttempt.onError(Exception("App update failed"))
            }
            true
        } else false
    }

    private fun startAppUpdate(
        activity: Activity,
        resumeUpdate: Boolean
    ): Single<ForceUpdateResult> {
        if (!::appUpdateManager.isInitialized) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }

        // If previous update attempt completed
        // then let's start a new subject completely just in case.
        if (appUpdateAttempt.hasComplete() || appUpdateAttempt.hasThrowable()) {
            // A completed or failed subject emits nothing more, so firstOrError on it would fail
            // at once. The next attempt needs a fresh subject.
            appUpdateAttempt = PublishSubject.create()
        }

        // Resuming looks only for an update the app already started. A fresh start needs an
        // available update that allows the IMMEDIATE type.
        val shouldCheckForUpdate = if (resumeUpdate) {
            hasUpdateInProgress()
        } else {
            hasUpdateForType(AppUpdateType.IMMEDIATE)
        }

        return shouldCheckForUpdate
            .flatMap { (hasUpdate, appInfo) ->
                if (hasUpdate) {
                    appUpdateManager.startUpdateFlowForResult(
                        appInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        APP_UPDATE_REQUEST_CODE
                    )
                    // Resolves only when handleActivityResult reports the outcome of the update
                    // screen.
                    appUpdateAttempt.firstOrError()
                } else {
                    if (resumeUpdate) {
                        // No update in progress.
                        Single.just(ForceUpdateResult.NO_UPDATE)
                    } else {
                        // Having no qualifying update counts as success, so callers carry on as if
                        // the app were up to date.
                        Single.just(ForceUpdateResult.SUCCESS)
                    }
                }
            }
    }

    private fun hasUpdateForType(type: Int): Single<Pair<Boolean, AppUpdateInfo>> {
        return Single.create {
            appUpdateManager.appUpdateInfo
                .addOnSuccessListener { appUpdateInfo ->
                    val updateAvailable =
                        appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE
                    val updateAllowed: Boolean = appUpdateInfo.isUpdateTypeAllowed(type)
                    val stalenessDays =
                        appUpdateInfo.clientVersionStalenessDays() ?: Int.MAX_VALUE
                    // With the threshold of 30, a staleness of 29 days gives false and 30 days
                    // gives true.
                    val exceedsDaysBetween = stalenessDays >= DAYS_BETWEEN_FLEXIBLE_PROMPT

                    val isUpdateReady =
                        updateAvailable && updateAllowed && exceedsDaysBetween
                    it.onSuccess(isUpdateReady to appUpdateInfo)
                }
                .addOnFailureListener { error ->
                    it.onError(error)
                }
        }
    }

    /**
     * Emits whether a developer-triggered update is already in progress, along with the update info.
     */
    private fun hasUpdateInProgress(): Single<Pair<Boolean, AppUpdateInfo>> {
        return Single.create {
            appUpdateManager.appUpdateInfo
                .addOnSuccessListener { info ->
                    it.onSuccess((info.updateAvailability() == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) to info)
                }
                .addOnFailureListener { error ->
                    it.onError(error)
                }
        }
    }

    enum class ForceUpdateResult {
        SUCCESS,
        NO_UPDATE,
        CANCELLED
    }

    companion object {
        /**
         * Minimum staleness of the installed version, in days, before an update is offered.
         */
        private const val DAYS_BETWEEN_FLEXIBLE_PROMPT = 30
        /**
         * Matched against requestCode in handleActivityResult to recognise the result of the
         * update screen.
         */
        private const val APP_UPDATE_REQUEST_CODE = 3874
    }
}
