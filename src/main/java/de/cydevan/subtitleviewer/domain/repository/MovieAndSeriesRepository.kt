/*
 * Declares asynchronous lookups of suggestions, seasons and episodes. Each request takes a
 * callback object that receives either the result or an error string, instead of returning a
 * value. Suggestion requests can be cancelled by passing just their query string, with no separate
 * handle.
 */
package de.cydevan.subtitleviewer.domain.repository

import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.model.Suggestion

/**
 *  Provides an interface for information on movies or series.
 */
interface MovieAndSeriesRepository {

    fun getSuggestions(query: String, getSuggestionsCallback: GetSuggestionsCallback)

    fun cancelGetSuggestions(query: String)

    fun getSeasons(series: Series, callback: GetSeasonsCallback)

    fun getEpisodes(series: Series, season: Season, callback: GetEpisodesCallback)

    interface GetEpisodesCallback {

        fun onEpisodesRetrieved(episodes: List<Episode>)

        fun onError(error: String)
    }

    interface GetSeasonsCallback {

        fun onSeasonsRetrieved(seasons: List<Season>)

        fun onError(error: String)
    }

    interface GetSuggestionsCallback {

        /**
         * Receives one Suggestion per call; an empty result is signalled through
         * onNoSuggestionsRetrieved instead of an empty list.
         */
        fun onSuggestionRetrieved(suggestion: Suggestion)

        fun onNoSuggestionsRetrieved()

        fun onError(error: String)
    }
}
