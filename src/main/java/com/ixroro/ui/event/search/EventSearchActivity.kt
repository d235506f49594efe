/*
 * Runs a screen where the user searches for an event and picks one, with EventSearchViewModel
 * driving it through RxJava streams. onCreate gets the view model, inflates the layout and
 * prepares the list. It then branches on app type: MULTI hides the header and asks the view model
 * to set up, while any other type wires the search bar and the hint and query streams. Every
 * subscription switches to the main thread and goes into one CompositeDisposable, which onDestroy
 * disposes. Clicks and the results of the authentication and registration screens go back into the
 * view model, which answers with navigation events that start other screens and usually finish
 * this one.
 */
package com.ixroro.ui.event.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.getAppType
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.getAuthenticationActivityResultLauncher
import com.ixroro.getRegistrationActivityResultLauncher
import com.ixroro.models.config.AppType
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.hideKeyboard
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showKeyboard
import com.ixroro.utils.extensions.showLongToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.event_search_activity.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class EventSearchActivity : BaseDaggerActivity() {

    companion object {
        fun getIntent(context: Context) = Intent(context, EventSearchActivity::class.java)
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    override val analyticsScreen: Screens = Screens.EventSearch

    private lateinit var viewModel: EventSearchViewModel
    private val disposables = CompositeDisposable()

    /**
     * Skipping authentication goes to the same handler as cancelling registration, while skipping
     * registration counts the same as completing it.
     */
    private val authenticationResultLauncher = getAuthenticationActivityResultLauncher(
            authenticationCompleteAction = ::handleAuthAndRegistrationCompleted,
            authenticationSkippedAction = ::handleRegistrationCancelled,
            registrationCompleteAction = ::handleAuthAndRegistrationCompleted,
            registrationSkippedAction = ::handleAuthAndRegistrationCompleted,
            registrationCancelledAction = ::handleRegistrationCancelled
    )
    /**
     * Completing and skipping the form both go to handleRegistrationCompleted, so only cancelling
     * is reported differently.
     */
    private val registrationFormLauncher = getRegistrationActivityResultLauncher(
            registrationCompleteAction = ::handleRegistrationCompleted,
            registrationSkippedAction = ::handleRegistrationCompleted,
            registrationCancelledAction = ::handleRegistrationCancelled
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model must be assigned first, because setUpFlavour and every observe method
        // below read the lateinit field and would throw if it were unset.
        viewModel = ViewModelProvider(this, viewModelFactory).get(EventSearchViewModel::class.java)
        setContentView(R.layout.event_search_activity)
        // The list is set up before observeEvents subscribes; otherwise the safe cast to
        // EventSearchAdapter yields null and the first results are silently dropped.
        setUpList()
        setUpFlavour()

        observeEvents()
        observeShowLoading()
        observeShowErrorMessage()
        observeNavigateToEventAuthEvents()
        observeNavigateToEventEvents()
        observeShowAuthenticationEvents()
        observeShowRegistrationFormEvents()
    }

    override fun onDestroy() {
        list_events.adapter = null
        // Disposing here ends every subscription made during setup, so no stream callback touches
        // views after destruction.
        disposables.dispose()
        super.onDestroy()
    }

    private fun setUpSearchBar() {
        searchbar.findViewById<EditText>(R.id.search_input).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.ic_search), null, null, null)
        // show the keyboard with a short delay after the layout is set up
        Handler(Looper.getMainLooper()).postDelayed({
            searchbar.findViewById<EditText>(R.id.search_input).showKeyboard()
        }, 250L)

        // Input watching starts only from here, so in MULTI mode typed text is never sent to the
        // view model.
        observeSearchInputChanges()
    }

    private fun setUpList() {
        list_events.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = EventSearchAdapter(::handleEventClicks)
        }
    }

    private fun setUpFlavour() {
        // In MULTI mode the header stays hidden until the first event list arrives, when
        // observeEvents shows it again together with the list.
        if (getAppType() == AppType.MULTI) {
            findViewById<View>(R.id.header_multi).visibility = GONE
            // Passes true only when the launching intent lacks the extra keyed by the splash
            // screen name.
            viewModel.setUpMulti(!intent.hasExtra(Screens.Splash.screenName))
        } else {
            setUpSearchBar()

            observeShowInitialHint()
            observeShowFindEventHint()
            observeSearchQuery()
        }
    }

    private fun observeEvents() {
        disposables + viewModel.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    if (getAppType() == AppType.MULTI) {
                        findViewById<View>(R.id.header_multi).visibility = VISIBLE
                        list_events.visibility = VISIBLE
                    }
                    (list_events.adapter as? EventSearchAdapter)?.setData(data)
                }
    }

    /**
     * Only subscribed outside MULTI mode, where the search input exists and is in use.
     */
    private fun observeSearchQuery() {
        disposables + viewModel.observeSearchQuery()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    if (searchbar.findViewById<EditText>(R.id.search_input).text.toString() != data) {
                        searchbar.findViewById<EditText>(R.id.search_input).setText(data)
                        searchbar.findViewById<EditText>(R.id.search_input).setSelection(data.length)
                    }
                }
    }

    private fun observeShowInitialHint() {
        disposables + viewModel.observeShowInitialHint()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show ->
                    list_events.visibility = if (show) GONE else VISIBLE
                    text_header_search_rules.visibility = if (show) VISIBLE else GONE
                }
    }

    private fun observeShowFindEventHint() {
        disposables + viewModel.observeShowFindEventHint()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show ->
                    text_header_event_not_found.visibility = if (show) VISIBLE else GONE
                    text_event_not_found.visibility = if (show) VISIBLE else GONE
                }
    }

    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { show ->
                    progress_container.visibility = if (show) VISIBLE else GONE
                }
    }

    private fun observeShowErrorMessage() {
        disposables + viewModel.observeShowErrorMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { message ->
                    showLongToast(message)
                }
    }

    private fun observeNavigateToEventAuthEvents() {
        disposables + viewModel.observeNavigateToEventAuthEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    currentFocus.hideKeyboard()
                    // If the item is missing, the chained lets stop early and the screen stays
                    // open with nothing started.
                    data.eventSearchItem?.let { navData ->
                        appNavigator.toEventAuthWithSearchEventIntent(this, navData)
                    }?.let { intent ->
                        startActivity(intent)
                        // The search screen is removed only after the event screen has been
                        // started.
                        finish()
                    }
                }
    }

    private fun observeNavigateToEventEvents() {
        disposables + viewModel.observeNavigateToEventEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    currentFocus.hideKeyboard()
                    appNavigator.toScheduleIntent(this).apply {
                        // With CLEAR_TOP, an existing schedule activity in the task is brought
                        // forward and the activities above it are cleared.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }.also {
                        startActivity(it)
                    }
                    // finish runs after startActivity, so this screen is left even though the
                    // intent was built in apply.
                    finish()
                }
    }

    private fun observeShowAuthenticationEvents() {
        disposables + viewModel.observeShowAuthenticationEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The result comes back through authenticationResultLauncher and is routed to
                    // the handlers chosen in its declaration.
                    authenticationResultLauncher.launch(appNavigator.toAuthenticationIntent(
                            this
                    ))
                }
    }

    private fun observeShowRegistrationFormEvents() {
        disposables + viewModel.observeShowRegistrationFormEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    registrationFormLauncher.launch(appNavigator.toRegistrationFormIntent(
                            context = this,
                            forceSkip = false
                    ))
                }
    }

    private fun observeSearchInputChanges() {
        disposables + searchbar.findViewById<EditText>(R.id.search_input)
                .textChangeEvents()
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe { data ->
                    viewModel.handleSearchInputChanged(data.text.toString())
                }
    }

    /**
     * Passed to the adapter as a bound reference, so each click forwards the chosen item to the
     * view model.
     */
    private fun handleEventClicks(eventSearchViewData: EventSearchViewData) {
        viewModel.handleEventClicked(eventSearchViewData)
    }

    /**
     * Reached from the authentication launcher for completed authentication and for completed or
     * skipped registration.
     */
    private fun handleAuthAndRegistrationCompleted() {
        viewModel.handleAuthAndRegistrationCompleted()
    }

    private fun handleRegistrationCompleted() {
        viewModel.handleRegistrationFormCompleted()
    }

    /**
     * Shared by both launchers and covers cancelled registration and skipped authentication.
     */
    private fun handleRegistrationCancelled() {
        viewModel.handleRegistrationFormCancelled()
    }

}
