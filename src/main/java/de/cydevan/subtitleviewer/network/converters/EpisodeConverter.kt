/*
 * Maps TMDB season episodes one to one into domain Episodes, keeping their order and copying ids,
 * names, plot and numbers unchanged.
 */
package de.cydevan.subtitleviewer.network.converters

import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeasonResponse
import java.util.Locale

object EpisodeConverter {

    /**
     * The rating gets one decimal in the default locale, e.g. 7.46 becomes "7.5/10". The year is
     * the first four characters of the air date ("2019-05-03" gives "2019"), or null if shorter or
     * missing. A still path gets the w500 image prefix.
     */
    fun convertEpisodes(episodes: List<TmdbTvSeasonResponse.Episode>) =
        episodes.map { episode ->
            Episode(
                tmdbId = episode.id,
                name = episode.name,
                plot = episode.plot,
                rating = String.format(Locale.getDefault(), "%.1f/10", episode.rating),
                year = episode.airDate?.run { if (length >= 4) substring(0, 4) else null },
                posterUrl = episode.stillPath?.run { "https://image.tmdb.org/t/p/w500$this" },
                number = episode.number,
                seasonNumber = episode.seasonNumber
            )
        }
}
