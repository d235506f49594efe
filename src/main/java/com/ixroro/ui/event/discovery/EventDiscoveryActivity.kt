/*
 * Shows the event discovery screen: it gets its view model from the injected factory, draws each
 * discovery section the model emits as a stacked list, and turns the model's streams into toasts,
 * a progress overlay and navigation. Control goes out and back: taps on events in the lists go to
 * viewModel.handleEventClicked, and the model answers with navigation or a request for
 * authentication or the registration form. The launcher results are then handed back to the
 * model's completion and cancellation handlers. Every subscription is joined to one
 * CompositeDisposable, which onDestroy disposes. All observers are set up in onCreate after
 * setContentView, since several look up views by id.
 */
package com.ixroro.ui.event.discovery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixroro.R
import com.ixroro.getAuthenticationActivityResultLauncher
import com.ixroro.getRegistrationActivityResultLauncher
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.event.EventSearchItem
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class EventDiscoveryActivity : BaseDaggerActivity() {
    companion object {
        private const val FROM_EVENT_DELETION: String = "FromEventDeletion"

        /**
         * Builds the intent that opens this screen; fromEventDeletion is stored under
         * FROM_EVENT_DELETION and, when true, makes onCreate show the event-deleted dialog.
         */
        fun getIntent(context: Context, fromEventDeletion: Boolean = false): Intent {
            val intent = Intent(context, EventDiscoveryActivity::class.java)
            intent.putExtra(FROM_EVENT_DELETION, fromEventDeletion)
            return intent
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: EventDiscoveryViewModel
    private val disposables = CompositeDisposable()

    /**
     * Both launchers are created as fields when the activity is constructed; the five
     * authentication outcomes collapse onto two handlers, three reporting completion and two
     * reporting cancellation.
     */
    private val authenticationResultLauncher: ActivityResultLauncher<Intent> = getAuthenticationActivityResultLauncher(
            this::handleAuthAndRegistrationCompleted,
            this::handleRegistrationCancelled,
            this::handleAuthAndRegistrationCompleted,
            this::handleAuthAndRegistrationCompleted,
            this::handleRegistrationCancelled
    )

    /**
     * Of the three registration outcomes, two report completion to the view model and one reports
     * cancellation.
     */
    private val registrationFormLauncher: ActivityResultLauncher<Intent> = getRegistrationActivityResultLauncher(
            this::handleRegistrationCompleted,
            this::handleRegistrationCompleted,
            this::handleRegistrationCancelled,
    )

    override val analyticsScreen: Screens = Screens.Discovery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model comes from the injected factory, so viewModelFactory must already be
        // injected here; a ViewModelProvider scoped to this activity returns the same instance
        // across configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory)
                .get(EventDiscoveryViewModel::class.java)
        setContentView(R.layout.event_discovery_activity)

        // A missing intent or extra reads as false, so no dialog shows.
        if (intent?.getBooleanExtra(FROM_EVENT_DELETION, false) == true) {
            showEventDeletedWarningDialog()
            // Removing the flag from this intent keeps later reads of it from showing the dialog
            // again.
            intent?.removeExtra(FROM_EVENT_DELETION)
        }

        observeDiscoveryLists()
        observeShowLoading()
        observeErrorMessageEvents()
        observeNavigateToEventAuthEvents()
        observeNavigateToEventEvents()
        observeShowAuthenticationEvents()
        observeShowRegistrationFormEvents()
        observeSearchBarClicks()
    }

    override fun onDestroy() {
        // Disposing first stops every subscription, so none touches views or starts navigation
        // while the activity is torn down.
        disposables.dispose()
        super.onDestroy()
    }

    private fun observeDiscoveryLists() {
        disposables + viewModel.observeDiscoverySections()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { discoveryLists ->
                    val listDiscoveryEvents = findViewById<LinearLayout>(R.id.list_discovery_events)
                    // Each emission carries the full set of sections, so the container is emptied
                    // and rebuilt; without this, old sections would remain alongside the new ones.
                    listDiscoveryEvents.removeAllViews()

                    discoveryLists.forEach { discoveryList ->
                        val discoveryListView = EventDiscoveryList(listDiscoveryEvents.context, this::handleEventClicks)
                        discoveryListView.data = discoveryList
                        listDiscoveryEvents.addView(discoveryListView)
                    }
                }
    }

    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show ->
                    findViewById<FrameLayout>(R.id.progress_container).visibility = if (show) View.VISIBLE else View.GONE
                }
    }

    private fun observeErrorMessageEvents() {
        disposables + viewModel.observeErrorMessageEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { message ->
                    showLongToast(message)
                }
    }

    private fun observeNavigateToEventAuthEvents() {
        disposables + viewModel.observeNavigateToEventAuthEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { eventInfo ->
                    startActivity(appNavigator.toEventAuthWithSearchEventIntent(this, eventInfo))
                    // Finishing removes discovery from the back stack once the user moves on to
                    // the event.
                    finish()
                }
    }

    private fun observeNavigateToEventEvents() {
        disposables + viewModel.observeNavigateToEventEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    startActivity(appNavigator.toScheduleIntent(this).apply {
                        // With CLEAR_TOP, if a schedule activity is already in the task, the
                        // activities above it are closed instead of a new copy being stacked.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    })
                    finish()
                }
    }

    private fun observeShowAuthenticationEvents() {
        disposables + viewModel.observeShowAuthenticationEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The result comes back through authenticationResultLauncher's callbacks,
                    // which forward to the view model.
                    authenticationResultLauncher.launch(appNavigator.toAuthenticationIntent(this))
                }
    }

    private fun observeShowRegistrationFormEvents() {
        disposables + viewModel.observeShowRegistrationFormEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                registrationFormLauncher.launch(appNavigator.toRegistrationFormIntent(this, false))
            }
    }

    private fun observeSearchBarClicks() {
        disposables + findViewById<MaterialButton>(R.id.button_search).throttleClicks()
                .subscribe {
                    // Search opens on top without finishing, so back returns here; throttleClicks
                    // limits how often rapid taps can start it.
                    startActivity(appNavigator.toEventSearchIntent(this))
                }
    }

    private fun showEventDeletedWarningDialog() {
        MaterialAlertDialogBuilder(this)
                .setMessage(R.string.event_deleted_warning_message)
                .show()
    }

    /**
     * Passed to every section view as its click callback; data and listOrder are forwarded
     * unchanged.
     */
    internal fun handleEventClicks(data: EventSearchItem, listOrder: Int) {
        viewModel.handleEventClicked(data, listOrder)
    }

    private fun handleAuthAndRegistrationCompleted() {
        viewModel.handleAuthAndRegistrationCompleted()
    }

    private fun handleRegistrationCompleted() {
        viewModel.handleRegistrationFormCompleted()
    }

    private fun handleRegistrationCancelled() {
        viewModel.handleRegistrationFormCancelled()
    }
}
