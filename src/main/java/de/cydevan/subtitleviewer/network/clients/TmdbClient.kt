package de.cydevan.subtitleviewer.network.clients

import de.cydevan.subtitleviewer.network.services.TmdbService
import okhttp3.Interceptor
import java.io.File

class TmdbClient(cacheDir: File) : RestClient(cacheDir, BASE_URL, Interceptor { chain ->
    // Every request carries the API key as a query parameter.
    val request = chain.request()
    val url = request.url().newBuilder().addQueryParameter("api_key", API_KEY).build()
    chain.proceed(request.newBuilder().url(url).build())
}) {

    companion object {
        private const val API_KEY = ""

        /**
         * The system property points the client at another server, such as a stand-in on this
         * machine.
         */
        private val BASE_URL = System.getProperty("tmdb.url", "https://api.themoviedb.org/3/")

        private var instance: TmdbClient? = null

        /**
         * The client is built only on the first call, so cacheDir passed to later calls is
         * ignored.
         */
        fun service(cacheDir: File): TmdbService {
            if (instance == null) {
                instance = TmdbClient(cacheDir)
            }
            return instance!!.getService(TmdbService::class.java)
        }
    }
}
