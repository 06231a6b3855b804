/*
 * Gson model of a TV series summary: overall episode and season counts plus per-season entries.
 * Numbers default to 0 and the season list to null when absent.
 */
package de.cydevan.subtitleviewer.network.model.tmdb

import com.google.gson.annotations.SerializedName

class TmdbTvSeriesResponse {
    @SerializedName("number_of_episodes")
    val episodeCount: Int = 0

    @SerializedName("number_of_seasons")
    val seasonCount: Int = 0

    @SerializedName("seasons")
    val seasons: List<Season>? = null

    class Season {
        @SerializedName("episode_count")
        val episodeCount: Int = 0

        @SerializedName("id")
        val id: Int = 0

        @SerializedName("season_number")
        val seasonNumber: Int = 0
    }
}
