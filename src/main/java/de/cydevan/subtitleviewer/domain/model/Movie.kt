/*
 * Movie model with no members of its own. It passes all nine constructor values to Detailable and
 * marks itself Subtitleable, and Parceler handles it through its annotated constructor.
 */
package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel
import org.parceler.ParcelConstructor

@Parcel(Parcel.Serialization.BEAN)
open class Movie @ParcelConstructor constructor(
        imdbId: String?,
        tmdbId: Int?,
        name: String?,
        plot: String,
        rating: String,
        year: String,
        posterUrl: String?,
        runtime: String?,
        bannerUrl: String?
) : Detailable(imdbId, tmdbId, name, plot, rating, year, posterUrl, runtime, bannerUrl), Subtitleable
