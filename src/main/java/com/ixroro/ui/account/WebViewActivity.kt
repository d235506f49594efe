/*
 * Shows either a remote page or an inline HTML string in a WebView, with a toolbar title taken
 * from the launching intent. onCreate inflates the layout first, then reads the three string
 * extras into fields, and then sets up the toolbar and the WebView, in that order, because both
 * setup steps read those fields. If neither a URL nor HTML is supplied, the activity closes itself
 * right after creation.
 */
package com.ixroro.ui.account

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.web.BaseWebViewClient

class WebViewActivity : BaseDaggerActivity() {

    private lateinit var url: String
    private lateinit var html: String
    private lateinit var title: String

    override val analyticsScreen: Screens = Screens.WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_activity)

        this.extractIntentData()
        this.setUpToolbar()
        this.setUpClient()
    }

    private fun extractIntentData() {
        // Missing extras become empty strings, so the lateinit fields are always initialised
        // before setUpToolbar and setUpClient read them.
        url = intent.getStringExtra(EXTRA_URL) ?: ""
        html = intent.getStringExtra(EXTRA_HTML) ?: ""
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
    }

    private fun setUpToolbar() {
        findViewById<Toolbar>(R.id.toolbar_web).apply {
            // Qualified with the activity because inside apply a bare title would resolve to the
            // Toolbar's own title property.
            setTitle(this@WebViewActivity.title)
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
            setNavigationOnClickListener { finish() }
        }
    }

    private fun setUpClient() {
        findViewById<WebView>(R.id.webview).apply {
            webViewClient = BaseWebViewClient()
            with(settings) {
                loadsImagesAutomatically = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = true
            }
            // Prefer the URL, fall back to inline HTML, otherwise there is nothing to show
            when {
                this@WebViewActivity.url.isNotBlank() -> loadUrl(this@WebViewActivity.url)
                // Reached only when the URL is blank; the HTML is loaded as UTF-8 text with null
                // base and history URLs.
                html.isNotBlank() -> loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                else -> finish()
            }
        }
    }

    companion object {
        const val EXTRA_URL = "extra:url"
        const val EXTRA_HTML = "extra:html"
        const val EXTRA_TITLE = "extra:title"
    }
}
