/*
 * Gson fills imdbId from the JSON key imdb_id, leaving it null when that key is absent.
 */
package de.cydevan.subtitleviewer.network.model.tmdb

import com.google.gson.annotations.SerializedName

class TmdbExternalIdResponse {
    @SerializedName("imdb_id")
    val imdbId: String? = null
}
