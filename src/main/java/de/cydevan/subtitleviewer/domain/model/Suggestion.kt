/*
 * Parcelable model of a suggestion: a Movie or Tv type, its identifiers, display details and an
 * integer relevance.
 */
package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel
import org.parceler.ParcelConstructor

/**
 * Parceler creates instances through this constructor. Here type, name, year, plot and rating are
 * non-null, while tmdbId and the remaining strings may be null.
 */
@Parcel(Parcel.Serialization.BEAN)
class Suggestion @ParcelConstructor constructor(
    var type: Suggestion.Type,
    var imdbId: String?,
    var tmdbId: Int?,
    var name: String,
    var year: String,
    var posterUrl: String?,
    var plot: String,
    var rating: String,
    var runtime: String?,
    var posterThumbnailUrl: String?,
    var bannerUrl: String?,
    var relevance: Int
) {

    enum class Type {
        Movie, Tv
    }
}
