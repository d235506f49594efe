/*
 * Shows the directory screen: a toolbar, an optional sponsor banner, a vertical list of directory
 * entries and a loading overlay, each driven by an Rx stream from DirectoryViewModel. The view
 * model is created in onCreate, while the streams that touch views are subscribed in
 * onViewCreated, because their subscribers call requireView(). Every subscription goes into one
 * CompositeDisposable that is disposed only in onDestroy. Tapping a row opens a user list for that
 * row's user type, and tapping the banner opens its link in whatever app handles it.
 */
package com.ixroro.ui.directory

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.appType
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.manager.AppNavigator
import com.ixroro.models.user.UserType
import com.ixroro.ui.base.BaseFragment
import com.ixroro.utils.extensions.canResolveActivity
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class DirectoryFragment : BaseFragment() {

    /**
     * Read in onCreate to build the view model, so it must already be injected when onCreate runs.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var appNavigator: AppNavigator
    private lateinit var viewModel: DirectoryViewModel

    override val analyticsScreen = Screens.Directory

    /**
     * Holds this fragment's Rx subscriptions, including the banner click ones, so disposing it
     * ends them together.
     */
    private val disposables =
        CompositeDisposable()

    /**
     * **************************************
     * Lifecycle
     * **************************************
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)[DirectoryViewModel::class.java]
        // Subscribed here rather than in onViewCreated because its subscriber needs only the
        // context and activity, not the view.
        observeNavigateToEventSearchEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.directory_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar and the list's adapter are set up before subscribing, so the data observers
        // find the adapter already attached.
        setUpToolbar()
        setUpDirectoryItemList()
        observeSponsorBannerData()
        observeDirectoryData()
        observeShowLoading()
        observeErrorMessageEvents()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no subscriber can reach requireView() or
        // requireContext() after the fragment is gone.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // With hide/show transactions the view survives, so becoming visible again re-installs
        // this toolbar as the activity's single support action bar.
        if(!hidden) {
            setUpToolbar()
        }
    }

    /**
     * **************************************
     * Setup
     * **************************************
     */

    private fun setUpToolbar() {
        // set up toolbar
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_directory)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
    }

    /**
     * Rows are laid out top to bottom, and the adapter forwards row clicks to
     * handleDirectoryItemClicks, which opens the user list for the clicked row.
     */
    private fun setUpDirectoryItemList() {
        // config recycler view
        requireView().findViewById<RecyclerView>(R.id.list_directory_items).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // attach the adapter
        requireView().findViewById<RecyclerView>(R.id.list_directory_items).adapter =
            DirectoryItemsAdapter(::handleDirectoryItemClicks)
    }

    /**
     * **************************************
     * Data
     * **************************************
     */
    private fun observeSponsorBannerData() {
        // A null or blank imageUrl hides the banner; otherwise Glide loads it and it is shown. For
        // example, an imageUrl with a blank url gives a visible banner that ignores taps.
        disposables.plus(
            viewModel.observeSponsorBannerData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { banner ->
                    if (banner.imageUrl.isNullOrBlank()) {
                        // hide the imageview
                        requireView().findViewById<ImageView>(R.id.image_banner).visibility =
                            View.GONE
                    } else {
                        // load image
                        Glide.with(this).load(banner.imageUrl)
                            .into(requireView().findViewById<ImageView>(R.id.image_banner))

                        // Only a non-blank link gets a click subscription, which keeps null input
                        // away from Uri.parse in navigateToUrl.
                        if (!banner.url.isNullOrBlank()) {
                            observeBannerClicks(banner.url);
                        }
                        // show the imageview
                        requireView().findViewById<ImageView>(R.id.image_banner).visibility =
                            View.VISIBLE
                    }
                })
    }

    private fun observeDirectoryData() {
        // Each emitted list replaces the adapter's whole data set; if the adapter is not a
        // DirectoryItemsAdapter, the safe cast turns the update into a no-op.
        disposables.plus(
            viewModel.observeDirectoryData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { directoryItems ->
                    (requireView().findViewById<RecyclerView>(R.id.list_directory_items).adapter as? DirectoryItemsAdapter)?.setData(
                        directoryItems
                    )
                })
    }

    private fun observeErrorMessageEvents() {
        disposables.plus(
            viewModel.observeErrorMessageEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requireContext().showLongToast(it) }
        )
    }

    private fun observeShowLoading() {
        disposables.plus(
            viewModel.observeShowLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showLoading ->
                    requireView().findViewById<View>(R.id.progress_container).apply {
                        // true shows the progress container; false uses GONE, which also removes
                        // it from layout.
                        visibility = if(showLoading) View.VISIBLE else View.GONE
                    }
                })
    }

    private fun observeNavigateToEventSearchEvents() {
        // The emitted value is ignored: any emission opens the event discovery or search screen
        // for the current appType.
        disposables.plus(
            viewModel.observeNavigateToEventSearchEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { navigate ->
                    startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(requireContext(), appType, true))
                    // Finishing the hosting activity means back does not return to this screen.
                    requireActivity().finish()
                })
    }

    private fun observeBannerClicks(url: String?) {
        // Banner taps pass through throttleClicks before opening the link, and the subscription
        // lasts until onDestroy.
        disposables.plus(
            requireView().findViewById<ImageView>(R.id.image_banner)
                .throttleClicks()
                .subscribe { navigateToUrl(Uri.parse(url)) })
    }

    /**
     * **************************************
     * Actions/Reactions
     * **************************************
     */
    private fun navigateToUrl(url: Uri?) {
        val intent = Intent(Intent.ACTION_VIEW, url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The first lambda starts the viewer; the second throws IllegalStateException, which then
        // surfaces from the click subscriber.
        requireContext().canResolveActivity(intent, { startActivity(intent) }) {
            throw IllegalStateException("No activity found to handle activity intent.")
        }
    }

    private fun navigateToUserList(userType: UserType) {
        startActivity(appNavigator.toUserListIntent(requireContext(), userType))
    }

    private fun handleDirectoryItemClicks(data: DirectoryViewModel.DirectoryItemData) {
        navigateToUserList(data.userType)
    }
}
