/*
 * Gson model of one TV season's episode list. Each episode carries its own season and episode
 * numbers, air date, still image path and rating, and numeric fields default to 0 when absent.
 */
package de.cydevan.subtitleviewer.network.model.tmdb

import com.google.gson.annotations.SerializedName

class TmdbTvSeasonResponse {
    @SerializedName("episodes")
    val episodes: List<Episode>? = null

    class Episode {
        @SerializedName("air_date")
        val airDate: String? = null

        @SerializedName("id")
        val id: Int = 0

        @SerializedName("name")
        val name: String? = null

        /**
         * Read from the JSON overview key.
         */
        @SerializedName("overview")
        val plot: String? = null

        @SerializedName("episode_number")
        val number: Int = 0

        @SerializedName("season_number")
        val seasonNumber: Int = 0

        @SerializedName("still_path")
        val stillPath: String? = null

        @SerializedName("vote_average")
        val rating: Double = 0.0
    }
}
