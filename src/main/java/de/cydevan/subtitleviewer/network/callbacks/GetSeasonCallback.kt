package de.cydevan.subtitleviewer.network.callbacks

import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.network.converters.EpisodeConverter
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeasonResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementation of [Callback] for [MovieAndSeriesRepository]
 *
 * Will call [MovieAndSeriesRepository.GetEpisodesCallback.onEpisodesRetrieved] with the result of the
 * operation if it succeeds. Otherwise, or if another error occurs, will call
 * [MovieAndSeriesRepository.GetEpisodesCallback.onError] with an error description.
 */
internal class GetSeasonCallback(private val callback: MovieAndSeriesRepository.GetEpisodesCallback)
    : Callback<TmdbTvSeasonResponse> {

    /**
     * A null response returns without notifying the callback.
     */
    override fun onResponse(call: Call<TmdbTvSeasonResponse>, response: Response<TmdbTvSeasonResponse>?) {
        if (response == null) return

        if (response.isSuccessful) {
            // Episodes come from the body's episodes list and pass through EpisodeConverter.
            callback.onEpisodesRetrieved(EpisodeConverter.convertEpisodes(response.body()!!.episodes!!))
        } else {
            callback.onError(response.message())
        }
    }

    override fun onFailure(call: Call<TmdbTvSeasonResponse>, t: Throwable) {
        // toString includes the exception class name as well as its message.
        callback.onError(t.toString())
    }
}
