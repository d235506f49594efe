/*
 * Wraps Retrofit's RxJava 2 call adapters so that failures from Single, Observable and Completable
 * calls arrive as AppNetworkError types rather than raw Retrofit or IO exceptions. The factory
 * takes the standard adapter for each return type and wraps it. At adapt time the wrapper reads
 * the call's request and attaches an error mapping to the resulting stream. The mapping uses the
 * endpoint path, the HTTP code and the server's ErrorResponse body to choose the error type.
 */
package com.ixroro.network

import com.ixroro.network.error.AppNetworkError
import com.ixroro.network.error.ErrorResponse
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class Rx2ErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Created on first use and shared by every adapter this factory returns.
     */
    private val original: RxJava2CallAdapterFactory by lazy {
        RxJava2CallAdapterFactory.create()
    }

    override fun get(
            returnType: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
    ): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST") val wrapped = original.get(
            returnType, annotations, retrofit
        ) as CallAdapter<Any, *>
        return RxCallAdapterWrapper(
            retrofit,
            wrapped
        )
    }

    companion object {
        fun create(): CallAdapter.Factory {
            return Rx2ErrorHandlingCallAdapterFactory()
        }
    }

    private class RxCallAdapterWrapper<R> constructor(
        val retrofit: Retrofit,
        val wrappedCallAdapter: CallAdapter<R, *>
    ) : CallAdapter<R, Any> {
        override fun responseType(): Type {
            return wrappedCallAdapter.responseType()
        }

        override fun adapt(call: Call<R>): Any {
            val response: Any = wrappedCallAdapter.adapt(call)
            // Read once here, so every error from this stream names the same endpoint.
            val requestFromCall = call.request()

            // Any other reactive type, such as Flowable or Maybe, is returned without error
            // mapping.
            return when (response) {
                is Single<*> -> {
                    response.onErrorResumeNext { throwable: Throwable ->
                        Single.error(convertError(throwable, requestFromCall))
                    }
                }
                is Observable<*> -> {
                    response.onErrorResumeNext { throwable: Throwable ->
                        Observable.error(
                                convertError(throwable, requestFromCall)
                        )
                    }
                }
                is Completable -> {
                    response.onErrorResumeNext { throwable: Throwable ->
                        Completable.error(convertError(throwable, requestFromCall))
                    }

                }
                else -> response
            }
        }

        /**
         * HttpException becomes InvalidAuthError only for a 400 on InvalidAuthError.REQUEST_PATH,
         * and NetworkError with code, path and server message otherwise. IOException becomes
         * NoConnectionNetworkError, and anything else becomes UnknownError. For example, a 404 on
         * "api/x" with no readable ErrorResponse gives NetworkError(404, "api/x", "", ...).
         */
        private fun convertError(throwable: Throwable, requestFromCall: Request): Throwable {
            val fixedEndpoint = getFullPath(requestFromCall.url)

            return when (throwable) {
                is HttpException -> {
                    // An exception without a response gives code -1.
                    val code: Int = throwable.response()?.code() ?: -1
                    val errorResponse = deserializeServerError(throwable.response())

                    if (fixedEndpoint == AppNetworkError.InvalidAuthError.REQUEST_PATH && code == 400) {
                        AppNetworkError.InvalidAuthError(code, errorResponse?.message ?: "", throwable)
                    } else AppNetworkError.NetworkError(
                        code, fixedEndpoint, errorResponse?.message ?: "", throwable
                    )
                }
                is IOException -> AppNetworkError.NoConnectionNetworkError(fixedEndpoint, throwable)
                else -> AppNetworkError.UnknownError(fixedEndpoint, throwable)
            }
        }

        /**
         * The request's path without the leading slash and without the query, e.g.
         * "api/auth/token/get".
         */
        private fun getFullPath(url: HttpUrl): String = url.encodedPath.removePrefix("/")

        /**
         * Returns null when there is no error body or reading it throws IOException. Other
         * exceptions from the converter are not caught here.
         */
        private fun deserializeServerError(response: Response<*>?): ErrorResponse? {
            return if (response?.errorBody() != null) {
                try {
                    getErrorBodyAs(response, ErrorResponse::class.java)
                } catch (ex: IOException) {
                    null
                }
            } else null
        }

        @Throws(IOException::class)
        private fun <T : Any?> getErrorBodyAs(response: Response<*>?, type: Class<T>): T? {
            val errorBody: ResponseBody = response?.errorBody() ?: return null
            // The converter comes from this Retrofit instance's own converter list, looked up with
            // no annotations, so the error body is parsed the same way as a successful
            // ErrorResponse body.
            val converter = retrofit.responseBodyConverter<T>(type, arrayOfNulls(0))
            return converter.convert(errorBody)
        }
    }
}
