package by.zenvelia.uaround.task

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Added to every API client. It passes each request on unchanged: the calls set their own headers.
 */
object AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
