/*
 * Declares the mutable, nullable imdbId, tmdbId and name properties that an implementer must
 * expose.
 */
package de.cydevan.subtitleviewer.domain.model

interface Subtitleable {
    var imdbId: String?
    var tmdbId: Int?
    var name: String?
}
