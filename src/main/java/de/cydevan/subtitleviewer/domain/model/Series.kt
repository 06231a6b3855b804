/*
 * Defines a parcelable series model that passes all nine of its fields up to the Detailable
 * superclass.
 */
package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel
import org.parceler.ParcelConstructor

/**
 * Parceler builds a Series through this annotated constructor, so plot, rating and year must be
 * non-null and the other fields may be null.
 */
@Parcel(Parcel.Serialization.BEAN)
open class Series @ParcelConstructor constructor(
    imdbId: String?,
    tmdbId: Int?,
    name: String?,
    plot: String,
    rating: String,
    year: String,
    posterUrl: String?,
    runtime: String?,
    bannerUrl: String?
) : Detailable(imdbId, tmdbId, name, plot, rating, year, posterUrl, runtime, bannerUrl)
