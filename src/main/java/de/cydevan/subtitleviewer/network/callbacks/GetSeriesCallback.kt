package de.cydevan.subtitleviewer.network.callbacks

import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.network.converters.SeasonConverter
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeriesResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementation of [Callback] for [MovieAndSeriesRepository]
 *
 * Will call [MovieAndSeriesRepository.GetSeasonsCallback.onSeasonsRetrieved] with the result of the
 * operation if it succeeds, or with an empty list if the series was not found. Otherwise, or if
 * another error occurs, will call [MovieAndSeriesRepository.GetSeasonsCallback.onError] with an
 * error description.
 */
internal class GetSeriesCallback(private val callback: MovieAndSeriesRepository.GetSeasonsCallback) : Callback<TmdbTvSeriesResponse> {

    override fun onResponse(call: Call<TmdbTvSeriesResponse>, response: Response<TmdbTvSeriesResponse>?) {
        if (response == null) return

        if (response.isSuccessful) {
            callback.onSeasonsRetrieved(SeasonConverter.convertSeasons(response.body()!!.seasons!!))
        } else if (response.code() == 404) {
            callback.onSeasonsRetrieved(ArrayList<Season>())
        } else {
            callback.onError(response.message())
        }
    }

    /**
     * Covers transport failures where no HTTP response exists.
     */
    override fun onFailure(call: Call<TmdbTvSeriesResponse>, t: Throwable) {
        callback.onError(t.toString())
    }
}
