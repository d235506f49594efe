/*
 * Shows a two-page schedule pager with search, filter, pull-to-refresh and jump-to-now controls,
 * driven by ScheduleViewModel. onViewCreated wires each view-model stream to view updates on the
 * main thread, and wires each view event to a view-model call or an activity launch. The pager
 * adapter and tab mediator are created lazily on the first current-tab emission. All Rx
 * subscriptions share one CompositeDisposable, which is cleared with the view and disposed with
 * the fragment.
 */
package com.ixroro.ui.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jakewharton.rxbinding3.material.selections
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.AppReviewer
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.appType
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.manager.AppNavigator
import com.ixroro.models.session.Session
import com.ixroro.persistence.PrefManager
import com.ixroro.ui.base.BaseFragment
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.schedule.list.ScheduleListAdapter
import com.ixroro.ui.schedule.list.ScheduleListViewHolder
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.setTextIfChanged
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ScheduleFragment : BaseFragment() {

    companion object {
        /**
         * Argument key holding the initial tab number, read in setUpData.
         */
        const val PAGE_EXTRA = "extra_page"
    }

    /**
     * Injected lateinit fields must be set before onCreate reads viewModelFactory, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory
    @Inject lateinit var appNavigator: AppNavigator
    @Inject lateinit var appReviewer: AppReviewer
    @Inject lateinit var prefManager: PrefManager

    private lateinit var viewModel: ScheduleViewModel

    /**
     * Every subscription in this fragment is joined to this composite with the plus operator, so
     * clearing it ends them together.
     */
    private val disposables = CompositeDisposable()

    override val analyticsScreen: Screens = Screens.Schedule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the fragment rather than its view, so the same view model and its state
        // survive view recreation.
        viewModel = ViewModelProvider(this, viewModelFactory)[ScheduleViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.schedule_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The review and conversion-ad observers subscribe before setUpData calls supplyData.
        // Every other stream subscribes after it.
        observeShowReviewAppEvents()
        observeShowConversionAdEvents()
        setUpData()
        setUpSearchBar()
        setUpSwipeRefresh()
        observeCurrentScheduleTab()
        observeScheduleListData()
        observeMySchedListData()
        observeSearchInput()
        observeShowLoading()
        observeGoToSessionEvents()
        observeShowEventSearchEvents()
        observeShowAuthScreenEvents()
        observeCloseScreenEvents()
        observeFilterIconClicks()
        observeSearchInputChanges()
        observeGoToNowClicks()
    }

    override fun onDestroyView() {
        // The view's subscriptions end with it; onViewCreated subscribes again for a new view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing the composite cancels every subscription still held. Anything added to it
        // afterwards is disposed immediately.
        disposables.dispose()
        super.onDestroy()
    }

    private fun setUpData() {
        // With no arguments the SCHEDULE tab number is used. A bundle lacking PAGE_EXTRA yields 0
        // from getInt instead.
        val currentTab = ScheduleTab.fromTabNumber(
            arguments?.getInt(PAGE_EXTRA) ?: ScheduleTab.SCHEDULE.tabNumber
        )
        viewModel.supplyData(currentTab)
    }

    private fun setUpSearchBar() {
        requireView().findViewById<EditText>(R.id.search_input).apply {
            hint = getString(R.string.schedule_search_hint)
        }
        // Puts the search icon in the left drawable slot, sized to its intrinsic bounds, with no
        // top, right or bottom drawable.
        requireView().findViewById<EditText>(R.id.search_input).setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_search),
            null,
            null,
            null
        )
    }

    private fun setUpSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_schedule).setOnRefreshListener {
            // The refresh spinner this starts is turned off by the next observeShowLoading
            // emission.
            viewModel.handleSwipeRefresh()
        }
    }

    /**
     * Runs on every current-tab emission; the adapter check makes the adapter, mediator and tab
     * subscription happen once per view.
     */
    private fun setUpSessionList() {
        if (requireView().findViewById<ViewPager2>(R.id.pager_schedule_list).adapter != null) {
            // Adapter already set up
            return
        }

        requireView().findViewById<ViewPager2>(R.id.pager_schedule_list).adapter =
            ScheduleListAdapter(
                clickAction = this::handleSessionItemClick,
                scrollEndAction = { fullyOnScreen ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_schedule).isEnabled =
                        fullyOnScreen
                }
            )
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabs_schedule_list)
        // Labels page 0 "Schedule" and every other position "My Sched".
        TabLayoutMediator(
            tabLayout,
            requireView().findViewById<ViewPager2>(R.id.pager_schedule_list)
        ) { tab, position ->
            tab.text = if (position == 0) "Schedule" else "My Sched"
        }.attach()

        // The first two selection emissions are dropped; only later tab selections are reported to
        // the view model as the current tab.
        disposables + tabLayout.selections().skip(2).subscribe { tab: TabLayout.Tab ->
            viewModel.setCurrentScheduleTab(ScheduleTab.fromTabNumber(tab.position))
        }
    }

    private fun observeCurrentScheduleTab() {
        disposables + viewModel.observeCurrentScheduleTab()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { currentTab ->
                setUpSessionList()
                val tabPager = requireView().findViewById<ViewPager2>(R.id.pager_schedule_list)
                // The check avoids re-setting a page already shown. For example, MY_SCHED arriving
                // while page 0 is shown jumps to its tab number without animation.
                if (currentTab.tabNumber != tabPager.currentItem) {
                    tabPager.setCurrentItem(currentTab.tabNumber, false)
                }
            }
    }

    private fun observeScheduleListData() {
        disposables + viewModel.observeScheduleListData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { items ->
                val tabPager = requireView().findViewById<ViewPager2>(R.id.pager_schedule_list)
                // The cast gives null until setUpSessionList has set the adapter, and these items
                // are then not applied.
                val adapter = tabPager.adapter as? ScheduleListAdapter
                adapter?.setScheduleData(items)
            }
    }

    private fun observeMySchedListData() {
        disposables + viewModel.observeMySchedListData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { items ->
                val tabPager = requireView().findViewById<ViewPager2>(R.id.pager_schedule_list)
                val adapter = tabPager.adapter as? ScheduleListAdapter
                adapter?.setMyScheduleData(items)
            }
    }

    private fun observeSearchInput() {
        disposables + viewModel.observeSearchInput()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { searchText ->
                requireView().findViewById<EditText>(R.id.search_input).setTextIfChanged(searchText)
            }
    }

    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLoading ->
                requireView().findViewById<View>(R.id.progress_container).visibility = if (showLoading) View.VISIBLE else View.GONE
                // Any loading emission, true or false, stops the pull-to-refresh spinner.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_schedule).isRefreshing = false
            }
    }

    private fun observeShowReviewAppEvents() {
        disposables + viewModel.observeShowReviewAppEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { appReviewer.requestAppReview(requireActivity(), {}, {}) }
    }

    private fun observeShowConversionAdEvents() {
        disposables + viewModel.observeShowConversionAdEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { displayConversionAd() }
    }

    private fun observeGoToSessionEvents() {
        disposables + viewModel.observeGoToSessionEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                val currentTab = data.currentTab
                // The tab is mapped to the pager page holding its list. For example, MY_SCHED
                // gives 1, so the view holder at adapter position 1 is asked to scroll; any other
                // tab gives -1 and nothing happens.
                val index = when (currentTab) {
                    ScheduleTab.SCHEDULE -> 0
                    ScheduleTab.MY_SCHED -> 1
                    else -> -1
                }
                if (index > -1) {
                    // Child 0 of a ViewPager2 is its internal RecyclerView, whose adapter
                    // positions are the pages.
                    val pagerRecyclerView = requireView().findViewById<ViewPager2>(R.id.pager_schedule_list)[0] as RecyclerView
                    // A page that is not laid out has no view holder, and then nothing is scrolled.
                    val viewHolder =
                        pagerRecyclerView.findViewHolderForAdapterPosition(index) as? ScheduleListViewHolder
                    viewHolder?.goToSession(data.sessionData)
                }
            }
    }

    private fun observeShowEventSearchEvents() {
        disposables + viewModel.observeShowEventSearchEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(
                    appNavigator.toEventDiscoveryOrEventSearchIntent(
                        requireContext(),
                        appType,
                        true
                    )
                )
                // Finishing the host activity after starting the search screen removes the
                // schedule from the back stack.
                requireActivity().finish()
            }
    }

    private fun observeShowAuthScreenEvents() {
        disposables + viewModel.observeShowAuthScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                (activity as? HomeActivity)?.launchAuth()
            }
    }

    private fun observeCloseScreenEvents() {
        disposables + viewModel.observeCloseScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requireActivity().finish() }
    }

    private fun observeFilterIconClicks() {
        disposables + requireView().findViewById<ImageView>(R.id.button_filter).throttleClicks()
            .subscribe {
                // Clicks come through throttleClicks and each one that reaches the subscriber
                // opens the filter screen.
                startActivity(appNavigator.toFilterIntent(requireContext()))
            }
    }

    private fun observeSearchInputChanges() {
        // skipInitialValue drops the text emitted at subscription. The debounce then waits for 500
        // ms without changes, so typing "abc" quickly sends only "abc". RxJava's debounce emits on
        // the computation scheduler, so handleSearchInput is called off the main thread.
        disposables + requireView().findViewById<EditText>(R.id.search_input).textChanges()
            .skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribe { input ->
                viewModel.handleSearchInput(input.toString())
            }
    }

    private fun observeGoToNowClicks() {
        disposables + requireView().findViewById<ImageView>(R.id.button_jump_to_now).throttleClicks()
            .subscribe {
                // The analytics event is recorded before the view model scrolls, once for each
                // click that passes throttleClicks.
                analyticsManager.recordEvent("jump_to_now")
                viewModel.handleGoToNow()
            }
    }

    private fun handleSessionItemClick(session: Session) {
        // Only the session id is passed to the details screen.
        startActivity(appNavigator.toSessionDetailsIntent(requireContext(), session.id))
    }

    private fun displayConversionAd() {
        // Inflating with a null root gives the dialog view no parent, and the dialog then hosts it
        // through setView.
        val dialogView = layoutInflater.inflate(R.layout.conversion_ad_dialog, null)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(dialogView)
            .create()

        // The safe call skips the click listener if the layout has no image_conversion_ad view.
        // The listener receives the dialog, this fragment and the dialog view.
        dialogView.findViewById<View>(R.id.image_conversion_ad)
            ?.setOnClickListener(ConversionAdClickListener(dialog, this, dialogView))

        dialog.show()
    }
}
