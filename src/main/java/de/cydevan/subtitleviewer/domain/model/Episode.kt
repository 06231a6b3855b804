package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel

/**
 * An episode has no IMDb id of its own: subtitles are searched with its series' id, season and
 * number.
 */
@Parcel(Parcel.Serialization.BEAN)
open class Episode(
        tmdbId: Int?,
        name: String?,
        plot: String?,
        rating: String?,
        year: String?,
        posterUrl: String?,
        var number: Int,
        var seasonNumber: Int
) : Detailable(null, tmdbId, name, plot, rating, year, posterUrl, null, null), Subtitleable {
    var series: Series? = null
}
