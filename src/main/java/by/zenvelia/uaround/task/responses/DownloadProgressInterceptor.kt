/*
 * OkHttp interceptor that lets the request proceed first and then rebuilds the response with its
 * body wrapped in DownloadProgressResponseBody. The wrapper is tagged with the request URL, so the
 * listener hears byte counts only as the caller reads the body.
 */
package by.zenvelia.uaround.task.responses

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class DownloadProgressInterceptor(private val listener: DownloadProgressListener) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(originalResponse.body()?.let {
                    DownloadProgressResponseBody(
                            it,
                            originalResponse.request().url().toString(),
                            listener
                    )
                })
                .build()
    }
}
