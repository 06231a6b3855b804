/*
 * Gson model of a per-title subtitle count result. Only the IMDb id and the count are exposed; the
 * other parsed fields stay private.
 */
package de.cydevan.subtitleviewer.network.model.OpenSubtitles

import com.google.gson.annotations.SerializedName

class CountResult {
    @SerializedName("MovieKind")
    private val movieKind: String? = null

    @SerializedName("MovieYear")
    private val movieYear: String? = null

    @SerializedName("MovieName")
    private val movieName: String? = null

    @SerializedName("IDMovieIMDB")
    val imdbId: String? = null

    @SerializedName("MovieImdbRating")
    private val movieImdbRating: String? = null

    @SerializedName("SubtitlesFound")
    private val subtitlesFound: Int = 0

    /**
     * Declared nullable but never null, because it reads the non-null backing field, which
     * defaults to 0.
     */
    val subtitleCount: Int?
        get() = subtitlesFound
}
