/*
 * Builds the real OkHttp client and Retrofit instance from NetworkModule with the app's
 * interceptors, under a plain Application so nothing else of the app starts, and aims them at an
 * in-process HttpServer. One handler answers every path, so each test sees exactly the URI and
 * UseBaseUrl header the interceptors produced. Tests either send a request and inspect the last
 * recorded one, or set the shared status before an API call to drive the error mapping.
 */
package com.ixroro.network

import android.app.Application
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.ixroro.AppTestRunner
import com.ixroro.di.module.NetworkModule
import com.ixroro.network.auth.AuthApi
import com.ixroro.network.error.AppNetworkError
import com.ixroro.network.error.NetworkErrorType
import com.ixroro.network.event.EventsApi
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.UrlProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The client as NetworkModule builds it, against a local server that records each request's URI
 * and UseBaseUrl header and answers with [status] and a {"message": …} body.
 */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class NetworkClientTest {

    /**
     * Kept per request so a test can check the path, the query and whether the header reached the
     * server.
     */
    private class Seen(val uri: URI, val useBaseUrl: String?)

    /**
     * Guarded by synchronized because the server's handler runs on its own threads while the test
     * reads the list.
     */
    private val seen = mutableListOf<Seen>()
    /**
     * Read by the handler when it replies, so a change affects the next request only.
     */
    private var status = 200
    /**
     * Port 0 lets the system pick a free port; JUnit builds a new instance per test, so each test
     * gets its own server, and tearDown stops it.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            synchronized(seen) { seen += Seen(exchange.requestURI, exchange.requestHeaders.getFirst("UseBaseUrl")) }
            // With status 400 the body is {"message":"Refused 400"}, which the error tests expect
            // as the message.
            val body = """{"message":"Refused $status"}""".toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val serverUrl = "http://127.0.0.1:${server.address.port}"
    /**
     * Loopback port 1 normally has no listener, so a request there fails to connect.
     */
    private val deadUrl = "http://127.0.0.1:1"
    /**
     * The query the interceptors add to every request, before any tokens.
     */
    private val client = "client=attendee-android&client_version=1.26.101"

    /**
     * Stored first, so UrlProvider starts out pointing at the local server.
     */
    private val prefs = PrefManager(RuntimeEnvironment.getApplication()).apply { baseUrl = serverUrl }
    private val urlProvider = UrlProvider(prefs)
    private val module = NetworkModule()
    /**
     * One client serves both the direct calls in get and, through provideRetrofit, the API
     * interfaces.
     */
    private val okHttp = module.provideOkHttpClient(BaseUrlInterceptor(urlProvider), AuthTokenInterceptor(prefs), NetworkFlipperPlugin())
    private val retrofit = module.provideRetrofit(okHttp, module.provideMoshi(), urlProvider)

    @After
    fun tearDown() = server.stop(0)

    private fun get(url: String, useBaseUrl: Boolean = false): Seen {
        val request = Request.Builder().url(url).apply { if (useBaseUrl) header("UseBaseUrl", "true") }.build()
        // execute is synchronous and the handler records before replying, so the request is in
        // seen when this returns; closing the response frees the connection.
        okHttp.newCall(request).execute().close()
        return synchronized(seen) { seen.last() }
    }

    @Test
    fun requestsGoToTheCurrentEventHostUnlessTheyUseTheirOwn() {
        // The request names another host yet reaches the local server, so the interceptor swapped
        // in the current base URL and kept the path.
        assertEquals("/api/site/config", get("http://other-event.example/api/site/config").uri.path)

        // With the current base URL dead, a request marked UseBaseUrl still reaches the server, so
        // it keeps its own host; the null header shows the marker was stripped before sending.
        urlProvider.currentBaseUrl = deadUrl
        val own = get("$serverUrl/api/app/events", useBaseUrl = true)
        assertEquals("/api/app/events", own.uri.path)
        assertNull(own.useBaseUrl)
    }

    @Test
    fun tokensAndClientAreAddedExceptUserTokenOnSync() {
        prefs.passwallToken = "open-sesame"
        prefs.accountToken = "tok"
        // With both tokens set, the client pair comes first, then passwall, then user_token; a
        // sync path drops only user_token.
        assertEquals("$client&passwall=open-sesame&user_token=tok", get("$serverUrl/api/site/config").uri.query)
        assertEquals("$client&passwall=open-sesame", get("$serverUrl/api/site/sync/sessions").uri.query)

        // Empty tokens add nothing, which leaves only the client pair.
        prefs.passwallToken = ""
        prefs.accountToken = ""
        assertEquals(client, get("$serverUrl/api/site/config").uri.query)
    }

    @Test
    fun errorsAreMappedByStatusAndPath() {
        val auth = retrofit.create(AuthApi::class.java)
        val events = retrofit.create(EventsApi::class.java)

        // The same 400 maps to InvalidAuthError for sign-in but to a plain NetworkError, carrying
        // code and path, for passwall validation; the path has no leading slash.
        status = 400
        val badSignIn = auth.signIn("ada@example.com", "wrong").test().errors().single()
        assertTrue(badSignIn is AppNetworkError.InvalidAuthError)
        assertEquals("Refused 400", badSignIn.message)
        val badPasswall = auth.validatePasswall("nope").test().errors().single() as AppNetworkError.NetworkError
        assertEquals(400 to "api/auth/passwall", badPasswall.errorCode to badPasswall.requestPath)

        status = 403
        // 403 and 404 on the config call map to distinct types through getNetworkErrorType.
        val refused = events.fetchEventConfig(0).test().errors().single()
        assertTrue(NetworkErrorType.getNetworkErrorType(refused) is NetworkErrorType.RegistrationRequiredError)
        status = 404
        val deleted = events.fetchEventConfig(0).test().errors().single()
        assertTrue(NetworkErrorType.getNetworkErrorType(deleted) is NetworkErrorType.EventDeletedError)
        // A 401 comes back with its code and an empty body.
        status = 401
        val unauthorized = events.fetchEventConfig(0).test().errors().single() as AppNetworkError.NetworkError
        assertEquals(401 to "", unauthorized.errorCode to unauthorized.message)

        // A refused connection gives NoConnectionNetworkError, which still carries the request
        // path: api/site/config for fetchEventConfig.
        urlProvider.currentBaseUrl = deadUrl
        val offline = events.fetchEventConfig(0).test().errors().single()
        assertTrue(offline is AppNetworkError.NoConnectionNetworkError)
        assertEquals("api/site/config", (offline as AppNetworkError).requestPath)
    }
}
