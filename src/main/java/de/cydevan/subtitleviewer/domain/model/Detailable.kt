package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel

/**
 * What a details screen shows of a movie, a series or an episode. Each subclass has its own
 * `$$Parcelable`, found through the runtime class.
 */
@Parcel(Parcel.Serialization.BEAN)
abstract class Detailable(
        var imdbId: String?,
        var tmdbId: Int?,
        var name: String?,
        var plot: String?,
        var rating: String?,
        var year: String?,
        var posterUrl: String?,
        var runtime: String?,
        var bannerUrl: String?
)
