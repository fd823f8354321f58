/*
 * Base for API clients. It holds a Retrofit builder whose OkHttp client adds an Authorization
 * header to every request and uses 60-second connect, read and write timeouts. The builder returns
 * RxJava2 Observables and picks its base URL from the build flag, and subclasses add a converter
 * factory and build.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.BuildConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

abstract class BaseAPI(val token: String) {
    private val timeout: Long = 60

    /**
     * addConverterFactory changes this builder itself, so factories added by a subclass pile up
     * across calls on one instance.
     */
    protected var retrofitBuild: Retrofit.Builder = Retrofit.Builder()
            .client(OkHttpClient.Builder()
                    .addInterceptor(object : Interceptor {
                        override fun intercept(chain: Interceptor.Chain): Response {
                            val original = chain.request()

                            // JWT servers expect a "Bearer" prefix, the others take the raw token
                            val requestBuilder = original.newBuilder()
                                    .header("Authorization", if(BuildConfig.IS_JWT) "Bearer $token" else token)

                            val request = requestBuilder.build()
                            return chain.proceed(request)
                        }
                    })
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(if(BuildConfig.IS_JWT) "https://api-jwt.example/" else "https://api-signature.example/")
}
