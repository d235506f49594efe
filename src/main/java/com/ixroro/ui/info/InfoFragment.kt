/*
 * Builds the event info screen from one stream of event config plus an optional custom page. Each
 * emission shows or hides the banner, HTML message, venue map, sessions map, Twitter and custom
 * page rows, and wires clicks on the shown rows to other screens. The view model is created in
 * onCreate, while the observers start in onViewCreated because every step needs the view. All
 * their subscriptions share one CompositeDisposable, which is cleared with the view and disposed
 * with the fragment. Loading state, error toasts and a redirect to event search come from separate
 * view-model streams.
 */
package com.ixroro.ui.info

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.appType
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.manager.AppNavigator
import com.ixroro.models.CustomPage
import com.ixroro.models.config.EventConfig
import com.ixroro.models.map.MapType
import com.ixroro.ui.base.BaseFragment
import com.ixroro.utils.extensions.fromHtml
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.net.URLEncoder

import javax.inject.Inject

/**
 * Screen displaying event info: banner, message, venue map, sessions map, Twitter and custom page links.
 */
class InfoFragment : BaseFragment() {

    override val analyticsScreen get() = Screens.Info

    @Inject
    lateinit var appNavigator: AppNavigator

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created in onCreate and read by every observe method, which therefore may only run after
     * onCreate.
     */
    private lateinit var viewModel: InfoActivityViewModel
    /**
     * Holds every subscription this fragment makes, click handlers included; cleared in
     * onDestroyView and disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through the injected factory, so a recreated view gets the same
        // view model while the fragment lives.
        viewModel =
                ViewModelProvider(this, viewModelFactory)[InfoActivityViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these steps calls requireView(), so they belong here and could not run from
        // onCreate.
        setUpToolbar()
        observeEventConfig()
        observeShowLoading()
        observeErrorMessageEvents()
        observeShowEventSearchEvents()
    }

    override fun onDestroyView() {
        // The view's subscriptions end with it; onViewCreated subscribes again for a new view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unlike clear, dispose leaves the container unusable afterwards, which is fine once the
        // fragment itself is gone.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, it makes its own toolbar the activity's single support
        // action bar once more.
        if (!hidden) setUpToolbar()
    }

    private fun setUpToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.title_info)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
    }

    private fun setUpAvatar(config: EventConfig) {
        val bannerUrl = config.bannerUrl

        // isNotBlank also rejects whitespace-only URLs, so a URL of only spaces takes the colour
        // fallback path.
        if (bannerUrl.isNotBlank()) {
            // Load the banner image with Glide
            Glide.with(requireContext())
                    .load(bannerUrl)
                    .into(requireView().findViewById<ImageView>(R.id.image_banner))

            // Hide the text
            requireView().findViewById<TextView>(R.id.text_event_name).visibility = View.GONE
        } else {
            // Show a banner background color instead
            val color = requireContext().getColorCompat(R.color.banner_background)
            requireView().findViewById<ImageView>(R.id.image_banner)
                    .background = ColorDrawable(color)

            // Display the text
            requireView().findViewById<TextView>(R.id.text_event_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_event_name).text = config.title
        }
    }

    private fun setUpMessage(message: String) {
        if (message.isNotBlank()) {
            // The message is parsed as HTML, and LinkMovementMethod makes the links inside it
            // tappable instead of plain text.
            requireView().findViewById<TextView>(R.id.text_message).text = message.fromHtml()
            requireView().findViewById<TextView>(R.id.text_message).movementMethod =
                    LinkMovementMethod.getInstance()
            requireView().findViewById<TextView>(R.id.text_message).visibility = View.VISIBLE
        } else {
            // A blank message hides the view entirely, so it leaves no empty gap in the layout.
            requireView().findViewById<TextView>(R.id.text_message).visibility = View.GONE
        }
    }

    private fun setUpVenueItem(fileMapUrl: String) {
        if (fileMapUrl.isNotBlank()) {
            requireView().findViewById<View>(R.id.venue_item)
                .findViewById<TextView>(R.id.option_text).setText(R.string.info_venue_map)
            requireView().findViewById<View>(R.id.venue_item)
                .findViewById<ImageView>(R.id.info_image)
                .setImageResource(R.drawable.ic_venue_map)
            requireView().findViewById<View>(R.id.venue_item).visibility = View.VISIBLE
            // The click lambda captures fileMapUrl from this emission; the subscription lives in
            // disposables until the view is destroyed.
            disposables.plus(
                requireView().findViewById<View>(R.id.venue_item).throttleClicks().subscribe {
                    startActivity(appNavigator.toVenueMapIntent(requireContext(), fileMapUrl))
                }
            )
        } else {
            requireView().findViewById<View>(R.id.venue_item).visibility = View.GONE
        }
    }

    private fun setUpGeoMap(showGeoMap: Boolean) {
        if (showGeoMap) {
            requireView().findViewById<View>(R.id.session_map_item)
                .findViewById<TextView>(R.id.option_text).setText(R.string.info_sessions_map)
            // The sessions row reuses the venue map icon, so only its label tells it apart from
            // the venue row.
            requireView().findViewById<View>(R.id.session_map_item)
                .findViewById<ImageView>(R.id.info_image)
                .setImageResource(R.drawable.ic_venue_map)
            requireView().findViewById<View>(R.id.session_map_item).visibility = View.VISIBLE
            disposables.plus(
                    requireView().findViewById<View>(R.id.session_map_item).throttleClicks().subscribe {
                        startActivity(appNavigator.toGoogleMapIntent(requireContext(), MapType.SESSIONS))
                    })
        } else {
            requireView().findViewById<View>(R.id.session_map_item).visibility = View.GONE
        }
    }

    private fun setUpTwitter(config: EventConfig) {
        val handle = config.twitterHandle
        val hashTag = config.twitterHashTag

        // The row needs showTwitter plus at least one non-blank handle or hashtag; for example,
        // showTwitter true with both blank hides it.
        if (config.showTwitter && (handle.isNotBlank() || hashTag.isNotBlank())) {
            requireView().findViewById<View>(R.id.twitter_item)
                .findViewById<TextView>(R.id.option_text).setText(R.string.info_twitter)
            requireView().findViewById<View>(R.id.twitter_item)
                .findViewById<ImageView>(R.id.info_image)
                .setImageResource(R.drawable.ic_twitter)
            requireView().findViewById<View>(R.id.twitter_item).visibility = View.VISIBLE
            disposables.plus(
                requireView().findViewById<View>(R.id.twitter_item).throttleClicks().subscribe {
                    analyticsManager.recordSelection(name = "view_twitter")
                    val uriString = "https://mobile.twitter.com" +
                            (if (handle.isNotBlank()) {
                                "/$handle"
                            } else {
                                "/search?q=${URLEncoder.encode(hashTag, "UTF-8")}"
                            })
                    // A generic VIEW intent lets the system choose whichever app handles the URL.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(uriString)
                    startActivity(intent)
                })
        } else {
            requireView().findViewById<View>(R.id.twitter_item).visibility = View.GONE
        }
    }

    private fun setUpCustomPage(config: EventConfig, customPage: CustomPage?) {
        // A null custom page hides the row. Otherwise its caption becomes the label and is passed,
        // with its content and the banner URL, to the custom page screen.
        if (customPage != null) {
            requireView().findViewById<View>(R.id.custom_item)
                .findViewById<TextView>(R.id.option_text).text = customPage.caption
            requireView().findViewById<View>(R.id.custom_item)
                .findViewById<ImageView>(R.id.info_image)
                .setImageResource(R.drawable.ic_custom_page)
            requireView().findViewById<View>(R.id.custom_item)
                .visibility = View.VISIBLE
            disposables.plus(
                requireView().findViewById<View>(R.id.custom_item).throttleClicks().subscribe {
                    startActivity(appNavigator.toCustomPageIntent(requireContext(),
                        customPage.caption, customPage.content, config.bannerUrl))
                })
        } else {
            requireView().findViewById<View>(R.id.custom_item).visibility = View.GONE
        }
    }

    private fun observeEventConfig() {
        disposables.plus(
            viewModel.observeInfoData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (eventConfig, customPage) ->
                    setUpAvatar(eventConfig)
                    // Every section is redrawn on each emission, so the screen follows the latest
                    // config and custom page.
                    setUpMessage(eventConfig.message)
                    setUpVenueItem(eventConfig.fileMapUrl)
                    setUpGeoMap(eventConfig.showGeoMap)
                    setUpTwitter(eventConfig)
                    setUpCustomPage(eventConfig, customPage)
                })
    }




    private fun observeShowLoading() {
        disposables.plus(viewModel.observeShowLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<View>(R.id.progress_container).apply {
                        // true shows the progress overlay; false removes it from the layout.
                        visibility = if (it) View.VISIBLE else View.GONE
                    }
                })
    }

    private fun observeErrorMessageEvents() {
        disposables.plus(viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireContext().showLongToast(it)
            }
        )
    }

    private fun observeShowEventSearchEvents() {
        disposables.plus(viewModel.observeShowEventSearchEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // appType and true go through to the navigator unchanged. The host activity is
                // then finished, which drops it from the back stack.
                startActivity(appNavigator.toEventDiscoveryOrEventSearchIntent(
                    this.requireContext(), appType, true))
                this.requireActivity().finish()
            }
        )
    }
}
