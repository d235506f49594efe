/*
 * Splash screen that decides where the app starts. On create it reads the current event id. If the
 * app was launched with a notification request code and the event id is not blank, it forwards
 * straight to the result screen. Otherwise it subscribes to each SplashViewModel stream on the
 * main thread and then calls supplyData, so the view model drives loading, errors, force update
 * and navigation. Force-update dialog clicks come back through handleForceUpdateResult, and every
 * subscription is held in one CompositeDisposable that is disposed in onDestroy.
 */
package com.ixroro.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.ixroro.BuildConfig
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.getAppType
import com.ixroro.manager.AppForceUpdateManager
import com.ixroro.models.config.ForceUpdateType
import com.ixroro.repositories.preferences.GetUserPreferencesUseCase
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.info.ResultActivity
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SplashActivity : BaseDaggerActivity() {
    override val analyticsScreen: Screens = Screens.Splash

    /**
     * Internal so ObserveForceUpdateClickListener can add its update subscription to this same
     * container.
     */
    internal val disposables = CompositeDisposable()

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var getUserPreferencesUseCase: GetUserPreferencesUseCase
    private lateinit var viewModel: SplashViewModel
    @Inject
    lateinit var appForceUpdateManager: AppForceUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory).get(SplashViewModel::class.java)
        setContentView(R.layout.splash_activity)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColorCompat(R.color.black)

        // The callback runs on the io scheduler because no observeOn is applied, and its error
        // handler is empty, so a failed lookup takes neither branch.
        disposables + getUserPreferencesUseCase
            .getCurrentEventId()
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Launched with a request code and an event already selected: forward the extras to the notification result screen
                if (intent?.extras?.containsKey(ResultActivity.REQUEST_CODE) == true && it.isNotBlank()) {
                    // If the activity intent is null, its extras fall back to an empty Bundle, so
                    // putExtras adds nothing.
                    startActivity(appNavigator.toNotificationResultIntent(this, 0).apply { putExtras(intent?.extras ?: Bundle())})
                    finish()
                } else {
                    val appType = getAppType()
                    // The observers are subscribed before supplyData, so every stream already has
                    // a subscriber when the view model starts emitting.
                    observeShowLoading()
                    observeForceUpdateEvents()
                    observeErrorMessageEvents()
                    observeShowEventDiscoveryEvents()
                    observeShowEventSearchEvents()
                    observeShowEventAuthEvents()
                    observeShowScheduleEvents()
                    viewModel.supplyData(appType, BuildConfig.VERSION_CODE)
                }
            }, {})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The manager returns true when it consumed the result, and only results it did not claim
        // reach the base class.
        if (!appForceUpdateManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Disposing before super cancels every subscription added here, including the update
        // request started by the dialog listener.
        disposables.dispose()
        super.onDestroy()
    }

    private fun observeShowLoading() {
        disposables + viewModel
            .observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Uses GONE rather than INVISIBLE, so the hidden progress container takes no
                // layout space.
                findViewById<FrameLayout>(R.id.progress_container).visibility =
                    if (it) View.VISIBLE else View.GONE
            }
    }

    /**
     * ForceUpdateEventsConsumer receives this activity, so its dialog listener can reach
     * disposables, appForceUpdateManager and handleForceUpdateResult.
     */
    private fun observeForceUpdateEvents() {
        disposables + viewModel
            .observeForceUpdateEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ForceUpdateEventsConsumer(this))
    }

    private fun observeErrorMessageEvents() {
        disposables + viewModel
            .observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it) }
    }

    /**
     * Unlike the other navigation handlers, this one does not call finish, so the splash stays on
     * the back stack beneath event discovery.
     */
    private fun observeShowEventDiscoveryEvents() {
        disposables + viewModel
            .observeShowEventDiscoveryEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { startActivity(appNavigator.toEventDiscoveryIntent(this)) }
    }

    private fun observeShowEventSearchEvents() {
        disposables + viewModel
            .observeShowEventSearchEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Assigning flags replaces any flags on the returned intent with
                // FLAG_ACTIVITY_CLEAR_TOP alone, and finish then drops the splash so Back does not
                // return to it.
                startActivity(appNavigator.toEventSearchIntent(this)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
                finish()
            }
    }

    private fun observeShowEventAuthEvents() {
        disposables + viewModel
            .observeShowEventAuthEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(appNavigator.toEventAuthWithSearchEventIntent(this, it)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
                finish()
            }
    }

    private fun observeShowScheduleEvents() {
        disposables + viewModel
            .observeShowScheduleEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(appNavigator.toHomeIntent(this)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
                finish()
            }
    }

    /**
     * SUCCESS continues the splash flow through handleAppUpdated, CANCELLED is decided by the
     * update type, and any other result does nothing.
     */
    internal fun handleForceUpdateResult(type: ForceUpdateType, result: AppForceUpdateManager.ForceUpdateResult) {
        when (result) {
            AppForceUpdateManager.ForceUpdateResult.SUCCESS -> viewModel.handleAppUpdated()
            AppForceUpdateManager.ForceUpdateResult.CANCELLED -> handleCancelledUpdate(type)
            else -> {}
        }
    }

    internal fun handleCancelledUpdate(type: ForceUpdateType) {
        when (type) {
            // A cancelled REQUIRED update closes the whole task. A cancelled update of any other
            // type continues exactly as if the update had completed.
            ForceUpdateType.REQUIRED -> finishAndRemoveTask()
            else -> viewModel.handleAppUpdated()
        }
    }
}
