/*
 * A plain season record with three Int fields that default to 0, parcelled through field access.
 * toString lists all three.
 */
package de.cydevan.subtitleviewer.domain.model

import org.parceler.Parcel

@Parcel
class Season {
    var tmdbId = 0
    var number = 0
    var episodeCount = 0

    override fun toString(): String {
        return "Season{" +
                "tmdbId=" + tmdbId +
                ", number=" + number +
                ", episodeCount=" + episodeCount +
                '}'
    }
}
