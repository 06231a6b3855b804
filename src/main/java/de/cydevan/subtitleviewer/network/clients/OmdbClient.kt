/*
 * Hands out a Retrofit-built OmdbService for the OMDb base URL, creating one shared OmdbClient on
 * the first call and reusing it afterwards.
 */
package de.cydevan.subtitleviewer.network.clients

import de.cydevan.subtitleviewer.network.services.OmdbService
import java.io.File

class OmdbClient(cacheDir: File) : RestClient(cacheDir, BASE_URL) {

    companion object {
        private val BASE_URL = "https://www.omdbapi.com/"

        private var instance: OmdbClient? = null

        /**
         * The cacheDir is only used on the first call; later calls ignore it and get a new proxy
         * from the same Retrofit instance.
         */
        fun service(cacheDir: File): OmdbService {
            if (instance == null) {
                instance = OmdbClient(cacheDir)
            }
            return instance!!.getService(OmdbService::class.java)
        }
    }
}
