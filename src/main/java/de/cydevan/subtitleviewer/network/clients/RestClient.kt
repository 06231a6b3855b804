/*
 * Builds the shared plumbing for Retrofit clients: one OkHttp client with basic request logging, a
 * disk cache under the given directory and an optional extra interceptor. A Retrofit instance is
 * built on that client, reads JSON with Gson and resolves paths against the base URL. Both are
 * built once in init, and subclasses get typed service proxies from them through getService.
 */
package de.cydevan.subtitleviewer.network.clients

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

abstract class RestClient(cacheDir: File, baseURL: String, customInterceptor: Interceptor? = null) {
    private val client: OkHttpClient

    private val retrofit: Retrofit

    init {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // The cache sits in its own subdirectory of cacheDir.
        val httpCacheDirectory = File(cacheDir, "HttpCache")
        // 10 MiB: 10 * 1024 * 1024 = 10,485,760 bytes.
        val cacheSize = 10 * 1024 * 1024L
        val cache = Cache(httpCacheDirectory, cacheSize)

        val builder = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .cache(cache)

        // Added after the logging interceptor, so it comes later in the interceptor chain.
        if (customInterceptor != null) {
            builder.addInterceptor(customInterceptor)
        }

        client = builder.build()

        retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
    }

    /**
     * Only subclasses can call this, and each call asks Retrofit for a new proxy of the interface.
     */
    protected fun <T> getService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }
}
