/*
 * Gson model of a multi-type search response, where movies, TV shows and people share one result
 * shape. Alternate key names fold TV-specific keys such as name and first_air_date into the
 * movie-style fields. Callers therefore read the title, original title and release date the same
 * way for either kind.
 */
package de.cydevan.subtitleviewer.network.model.tmdb

import com.google.gson.annotations.SerializedName

class TmdbSearchResponse {
    @SerializedName("results")
    val results: List<Result>? = null

    class Result {
        @SerializedName("adult")
        val adult: Boolean? = null

        @SerializedName("backdrop_path")
        val backdropPath: String? = null

        @SerializedName("genre_ids")
        val genreIds: List<Int>? = null

        @SerializedName("id")
        val id: Int? = null

        /**
         * Holds nested results of the same type, so one entry can carry its related works as full
         * results.
         */
        @SerializedName("known_for")
        val knownFor: List<Result>? = null

        @SerializedName("origin_country")
        val originCountry: List<String>? = null

        @SerializedName("original_language")
        val originalLanguage: String? = null

        @SerializedName(value = "original_title", alternate = ["original_name"])
        val originalTitle: String? = null

        @SerializedName("overview")
        val overview: String? = null

        @SerializedName("popularity")
        val popularity: Double? = null

        @SerializedName("poster_path")
        val posterPath: String? = null

        @SerializedName(value = "release_date",alternate = ["first_air_date"])
        val releaseDate: String? = null

        @SerializedName(value = "title",alternate = ["name"])
        val title: String? = null

        /**
         * The lowercase enum constants match the JSON strings as they stand. Gson leaves a media
         * type with no matching constant as null.
         */
        @SerializedName(value = "media_type")
        val type: Type? = null

        @SerializedName("video")
        val video: Boolean? = null

        @SerializedName("vote_average")
        val voteAverage: Double? = null

        @SerializedName("vote_count")
        val voteCount: Int? = null

        enum class Type {
            movie, tv, person
        }
    }
}
