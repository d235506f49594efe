/*
 * Shows a venue map screen whose toolbar back arrow and home item both return through
 * onBackPressed. When it is launched through getIntent with a URL, onCreate hides the PhotoView
 * and loads that URL into a zoomable WebView. Without the extra, neither view's visibility is
 * changed here.
 */
package com.ixroro.ui.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.github.chrisbanes.photoview.PhotoView
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.ui.base.BaseDaggerActivity

class VenueMapActivity : BaseDaggerActivity() {

    override val analyticsScreen: Screens = Screens.VenueMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.venue_map_activity)
        setUpToolbar()
        setUpWebView()
    }

    /**
     * Returning true for the home item marks the click as consumed, so the superclass does not
     * handle it as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setUpToolbar() {
        with(findViewById<Toolbar>(R.id.toolbar)) {
            setTitle(R.string.title_venue_map)
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener { onBackPressed() }
        }

        findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.title_venue_map)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setUpWebView() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Overview mode with a wide viewport makes a page laid out for a wide screen open zoomed
        // out to the view's width, and the built-in zoom lets the user pinch in from there.
        webView.apply {
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
        }

        if (intent.hasExtra(EXTRA_URL)) {
            findViewById<PhotoView>(R.id.photo_view).visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        }
    }

    companion object {

        private const val EXTRA_URL = "extra:url"

        /**
         * Builds the launch intent that carries the URL setUpWebView checks for, so this is how a
         * caller gets the web map shown instead of the photo view.
         */
        fun getIntent(context: Context, url: String) =
                Intent(context, VenueMapActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                }
    }
}
