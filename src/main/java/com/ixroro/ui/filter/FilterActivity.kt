/*
 * Hosts the filter screen: a toolbar with up, reset and apply actions, a vertical list of filter
 * rows, and three streams from FilterViewModel. Filter lists from the view model are submitted to
 * the adapter, close events finish the activity and error messages show as long toasts, all
 * handled on the main thread. Menu actions only forward to the view model, which answers through
 * those streams. Subscriptions go to one CompositeDisposable through the plus operator, and it is
 * disposed in onDestroy.
 */
package com.ixroro.ui.filter

import android.os.Bundle
import android.transition.Slide
import android.view.Menu
import android.view.MenuItem
import android.view.Window

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.plus

import com.ixroro.utils.extensions.showLongToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.filter_activity.*

/**
 * Standalone screen to browse through available filters, set a value for each of them and
 * save or reset them.
 */
class FilterActivity : BaseDaggerActivity() {

    override val analyticsScreen: Screens = Screens.Filter

    private val disposables = CompositeDisposable()
    private lateinit var viewModel: FilterViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory


    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content transitions must be requested before super.onCreate and setContentView add
        // content to the window. The Slide then plays as the screen enters.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.enterTransition = Slide()

        super.onCreate(savedInstanceState)
        // viewModelFactory is a lateinit injected field, so it must be set by this point or this
        // access throws.
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(FilterViewModel::class.java)

        // The layout goes in before the setup calls because they reach toolbar_filter and
        // list_filters through the synthetic view accessors.
        setContentView(R.layout.filter_activity)
        setUpToolbar()
        // The adapter must be in place before observeFilterData, whose safe cast would otherwise
        // find no FilterAdapter and drop the emitted list.
        setUpFilterList()
        observeFilterData()
        observeCloseScreenEvents()
        observeErrorMessageEvents()
    }

    override fun onDestroy() {
        // Disposing here ends the subscriptions held in disposables before the activity is torn
        // down.
        disposables.dispose()
        super.onDestroy()
    }

    // endregion


    // region Menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return true
    }

    // Each handled item returns true to mark the click as consumed. Reset and apply only forward
    // to the view model, and any result comes back through the observed streams.
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed(); true
            }
            R.id.menu_reset -> {
                viewModel.handleResetFilters(); true
            }
            R.id.menu_apply -> {
                viewModel.handleSaveFilters(); true
            }
            else -> super.onOptionsItemSelected(item)
        }

    // endregion


    // region Internal

    private fun setUpToolbar() {
        setSupportActionBar(toolbar_filter)

        // The safe calls skip these settings when no action bar is attached.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setUpFilterList() {
        list_filters.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        list_filters.adapter = FilterAdapter()
    }

    // endregion


    // region Observe Filter Data and apply them to the view

    private fun observeFilterData() {
        // Emissions move to the main thread before submitList because the list and its adapter are
        // UI objects.
        disposables + viewModel.observeFilterData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { filter ->
                val adapter = list_filters.adapter

                (adapter as? FilterAdapter)?.submitList(filter)
            }
    }

    // endregion


    // region Observing events and state changes

    private fun observeCloseScreenEvents() {
        // Any close event ends the screen, and its payload is ignored.
        disposables + viewModel.observeCloseScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finish() }
    }

    private fun observeErrorMessageEvents() {
        disposables + viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it) }
    }

    // endregion
}
