/*
 * Dagger-injected base activity that reports a screen view to analytics on each resume, starts
 * authentication and opens the account screen when it completes, and sets up fade window
 * transitions. onResume loads the current event config off the main thread and sends the screen
 * name with that event's id, and onDestroy disposes the subscriptions collected in disposables.
 * Window features and the postponed enter transition are set up in onCreate.
 */
package com.ixroro.ui.base

import android.content.Intent
import android.os.Bundle
import android.transition.Fade
import android.view.Window
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.OneShotPreDrawListener
import com.ixroro.getAuthenticationActivityResultLauncher
import com.ixroro.manager.AppNavigator
import com.ixroro.models.config.EventConfig
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.config.GetEventConfigUseCase
import com.ixroro.utils.Optional
import com.ixroro.utils.extensions.plus
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

abstract class BaseDaggerActivity : DaggerAppCompatActivity(), AnalyticsInterface {

    //region Analytics
    @Inject
    lateinit var analyticsManager: BaseAnalyticsRecorder

    @Inject
    lateinit var getEventConfigUseCase: GetEventConfigUseCase

    private val disposables = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        if (shouldLogScreen()) {
            // The config is read on an io thread and sendScreen runs on the main thread. The
            // subscription is handed to disposables through the plus extension so onDestroy can
            // dispose it, and an empty Optional sends a null event id.
            disposables + getEventConfigUseCase
                .getEventConfigForCurrentEventOptional()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { optional: Optional<EventConfig> ->
                    analyticsManager.sendScreen(optional.readValue()?.eventId, analyticsScreen.screenName)
                }
        }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy ends the config lookups held by disposables, so no
        // sendScreen callback arrives after the activity is gone.
        disposables.dispose()
        super.onDestroy()
    }
    //endregion

    @Inject
    lateinit var appNavigator: AppNavigator

    /**
     * Created as a field initializer, so it exists from construction on. The same
     * authenticationCompleted callback fills both callback slots, with null between them.
     */
    private val authenticationResultLauncher: ActivityResultLauncher<Intent> = getAuthenticationActivityResultLauncher(
        ::authenticationCompleted,
        null,
        ::authenticationCompleted
    )

    fun launchAuth() {
        // The slide-in animation is applied right after the launch, and the deprecated
        // overridePendingTransition call keeps its warning suppressed.
        authenticationResultLauncher.launch(appNavigator.toAuthenticationIntent(this))
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.slide_in_left, 0)
    }

    /**
     * Subclasses can override this to go somewhere other than the account screen after
     * authentication.
     */
    protected open fun authenticationCompleted() {
        startActivity(appNavigator.toMyAccountIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Postpone enter transition and start it after the content is
        // inflated.
        postponeEnterTransition()
        val fade = Fade()
        // Avoid fading in/out of window's system status and navigation bars.
        fade.excludeTarget(android.R.id.statusBarBackground, true)
        fade.excludeTarget(android.R.id.navigationBarBackground, true)
        window.apply {
            // Window features must be requested before content is added, so subclasses must call
            // setContentView only after super.onCreate.
            requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
            // The same Fade, with the system bars excluded, is used for both exiting and entering.
            exitTransition = fade
            enterTransition = fade
        }
        window.decorView.apply {
            // The listener runs once, just before the decor view's first draw, and starts the
            // postponed transition once the layout is ready. Without it the enter transition would
            // stay postponed.
            OneShotPreDrawListener.add(this) { startPostponedEnterTransition() }
        }
    }

    /**
     * Returning false skips the event config lookup and sendScreen in onResume.
     */
    protected open fun shouldLogScreen() = true
}
