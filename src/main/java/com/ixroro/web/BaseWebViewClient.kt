package com.ixroro.web

import android.webkit.WebViewClient

/**
 * Keeps navigation inside the WebView instead of handing links to a browser.
 */
open class BaseWebViewClient : WebViewClient()
