/*
 * Shows the notifications screen, made up of a banner, a list of notifications, an empty-state
 * message, a progress overlay and error toasts. onCreate gets the view model, and onViewCreated
 * sets up the toolbar and the list before subscribing to four view-model streams. Each stream is
 * observed on the main thread so its handler can change views. The subscriptions go through
 * disposables, which is cleared when the view is destroyed and disposed when the fragment is
 * destroyed. Every handler calls requireView, which throws if it runs while no view exists.
 */
package com.ixroro.ui.notification

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.ui.base.BaseFragment
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class NotificationFragment : BaseFragment() {

    override val analyticsScreen: Screens = Screens.Notifications

    private lateinit var viewModel: NotificationViewModel
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it survives configuration changes.
        // viewModelFactory must already be injected at this point, or reading the lateinit field
        // throws.
        viewModel =
                ViewModelProvider(this, viewModelFactory).get(NotificationViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.notifications_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list and its adapter must exist before observeNotifications runs, because that
        // handler looks the adapter up and sets data on it.
        setUpToolbar()
        setUpNotificationsList()

        observeBannerData()
        observeNotifications()
        observeShowLoading()
        observeErrorMessageEvents()
    }

    override fun onDestroyView() {
        // Clearing rather than disposing keeps the composite usable, so it can still take the new
        // subscriptions made when the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after being hidden, its toolbar becomes the activity's
        // action bar again, since only one toolbar can hold that role at a time.
        if (!hidden) {
            setUpToolbar()
        }
    }

    /**
     * This can be called from outside the fragment, but only after onCreate has set viewModel.
     */
    fun refreshNotifications() {
        viewModel.refreshNotifications()
    }

    private fun setUpToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_notification)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
    }

    private fun setUpNotificationsList() {
        requireView().findViewById<RecyclerView>(R.id.notification_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = NotificationAdapter()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
    }

    private fun observeBannerData() {
        disposables + viewModel.observeBannerData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (bannerImageUrl, eventName) ->
                    val showEventName = bannerImageUrl.isBlank()
                    requireView().findViewById<TextView>(R.id.text_event_name).visibility =
                            if (showEventName) VISIBLE else GONE

                    if (showEventName) {
                        requireView().findViewById<ImageView>(R.id.image_banner).background =
                                ColorDrawable(requireContext().getColorCompat(R.color.banner_background))
                        requireView().findViewById<TextView>(R.id.text_event_name).text = eventName
                    } else {
                        Glide.with(this).load(bannerImageUrl)
                                .into(requireView().findViewById<ImageView>(R.id.image_banner))
                    }
                }
    }

    private fun observeNotifications() {
        disposables + viewModel.observeNotifications()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { notifications ->
                    val showNotifications = notifications.isNotEmpty()
                    requireView().findViewById<RecyclerView>(R.id.notification_list).visibility =
                            if (showNotifications) VISIBLE else GONE

                    requireView().findViewById<TextView>(R.id.text_empty_message).visibility =
                            if (showNotifications) GONE else VISIBLE

                    (requireView().findViewById<RecyclerView>(R.id.notification_list).adapter as?
                            NotificationAdapter)?.setData(notifications)
                }
    }

    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // True shows the progress container and false hides it.
                    requireView().findViewById<View>(R.id.progress_container).visibility =
                             if (it) VISIBLE else GONE
                }
    }

    private fun observeErrorMessageEvents() {
        // Each message that is emitted is shown as a long toast.
        disposables + viewModel.observeErrorMessageEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireContext().showLongToast(it) }
    }
}
