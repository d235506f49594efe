/*
 * Shows an HTML page in a screen with a toolbar, a banner and a WebView. Callers build the launch
 * Intent with getIntent. onCreate then sets up the toolbar, banner and web content in that order,
 * and each step picks what to show by whether its extra is present. The toolbar's Up button goes
 * back.
 */
package com.ixroro.ui.info

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.getColorCompat

/**
 * Intent extra keys shared by getIntent and the setup methods, so renaming one side alone breaks
 * the lookup.
 */
private const val EXTRA_TITLE = "title"
private const val EXTRA_HTML = "html"
private const val EXTRA_BANNER_URL = "bannerUrl"

/**
 * Activity for viewing a custom html page
 */
class CustomPageActivity : BaseDaggerActivity() {

    companion object {

        fun getIntent(
            context: Context,
            title: String,
            html: String,
            bannerUrl: String
        ): Intent = Intent(context, CustomPageActivity::class.java).apply {
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_HTML, html)
            // A blank URL such as "  " is left out, so setUpBanner finds no extra and shows the
            // coloured background with the title text instead of loading an image.
            if (bannerUrl.isNotBlank()) {
                putExtra(EXTRA_BANNER_URL, bannerUrl)
            }
        }
    }

    override val analyticsScreen: Screens = Screens.CustomPage

    /**
     * Read from the launch Intent on first use, and a missing extra becomes an empty string rather
     * than null.
     */
    private val bannerUrlExtra by lazy { intent.getStringExtra(EXTRA_BANNER_URL).orEmpty() }

    private val htmlExtra by lazy { intent.getStringExtra(EXTRA_HTML).orEmpty()}

    private val titleExtra by lazy { intent.getStringExtra(EXTRA_TITLE).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup calls below, because each one finds its views by
        // id.
        setContentView(R.layout.custom_page_activity)
        setUpToolbar()
        setUpBanner()
        setUpView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setUpToolbar() {
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        if (intent.hasExtra(EXTRA_TITLE)) {
            toolbar.title = titleExtra
        } else {
            toolbar.setTitle(R.string.title_venue_map)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setUpBanner() {
        if (intent.hasExtra(EXTRA_BANNER_URL)) {
            Glide.with(this).load(bannerUrlExtra)
                .into(findViewById<ImageView>(R.id.banner))
            // With an image banner the title text is hidden, and the toolbar still carries the
            // title.
            findViewById<TextView>(R.id.event_name).visibility = View.GONE
        } else {
            (findViewById<ImageView>(R.id.banner)).background = ColorDrawable(this.getColorCompat(R.color.banner_background))
            (findViewById<TextView>(R.id.event_name)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.event_name)).text = titleExtra
        }
    }

    private fun setUpView() {
        // Without an html extra the WebView keeps whatever visibility the layout gives it.
        if (intent.hasExtra(EXTRA_HTML)) {
            findViewById<WebView>(R.id.web_view).apply {
                visibility = View.VISIBLE
                // The style prefix shows images inline, keeps their aspect ratio and caps their
                // width at the view's width.
                loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + htmlExtra, "text/html", "UTF-8", null)
            }
        }
    }
}
