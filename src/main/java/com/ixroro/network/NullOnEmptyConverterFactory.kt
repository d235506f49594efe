/*
 * Lets an empty response body convert to null instead of reaching the next converter in Retrofit's
 * chain.
 */
package com.ixroro.network

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class NullOnEmptyConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        // A length of -1, meaning unknown, still goes to the delegate. Only an exact 0 gives null.
        return Converter<ResponseBody, Any> { body ->
            if (body.contentLength() == 0L) null
            else delegate.convert(body)
        }
    }
}
