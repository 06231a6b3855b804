/*
 * Copies the episode count, season number and TMDB id from each TMDB season into a new domain
 * Season, one per input and in input order.
 */
package de.cydevan.subtitleviewer.network.converters

import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeriesResponse

object SeasonConverter {

    fun convertSeasons(seasons: List<TmdbTvSeriesResponse.Season>) =
        seasons.map { season ->
            val seasonModel = Season()
            seasonModel.episodeCount = season.episodeCount
            seasonModel.number = season.seasonNumber
            seasonModel.tmdbId = season.id

            seasonModel
        }
}
