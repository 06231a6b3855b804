/*
 * Fetches movie and series data from TMDB through a Retrofit service built on the cache directory.
 * Suggestions are searched synchronously on the calling thread and handed to the callback one at a
 * time. Seasons and episodes are queued asynchronously, and adapter callbacks pass the results on.
 * Search calls are kept in a concurrent map keyed by query, so cancelGetSuggestions can cancel one
 * while it runs.
 */
package de.cydevan.subtitleviewer.storage

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.network.callbacks.GetSeasonCallback
import de.cydevan.subtitleviewer.network.callbacks.GetSeriesCallback
import de.cydevan.subtitleviewer.network.clients.TmdbClient
import de.cydevan.subtitleviewer.network.converters.SuggestionConverter
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbSearchResponse
import de.cydevan.subtitleviewer.network.services.TmdbService
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call

class MovieAndSeriesRepositoryImpl(cacheDir: File) : MovieAndSeriesRepository {
  private val tmdbService: TmdbService = TmdbClient.service(cacheDir)
  private val runningCalls = ConcurrentHashMap<String, Call<*>>()

  override fun getSuggestions(
      query: String,
      getSuggestionsCallback: MovieAndSeriesRepository.GetSuggestionsCallback
  ) {
    try {
      val call = tmdbService.search(query)
      // The call is stored before execute so a concurrent cancelGetSuggestions can reach it while
      // it blocks. The same query sent again replaces the stored call.
      runningCalls[query] = call
      val response = call.execute()
      // A call cancelled after it returned sends nothing to the callback.
      if (response != null && !call.isCanceled) {
        if (response.isSuccessful) {
          if (response.body() != null && response.body().results != null && response.body().results!!.size != 0) {
            // Relevance counts up across every emitted suggestion, so response order sets the
            // rank. A person with two known-for titles followed by a movie yields 0, 1 and 2.
            var relevance = 0
            for (result: TmdbSearchResponse.Result in response.body().results!!) {
              if (result.type == TmdbSearchResponse.Result.Type.person) {
                // A person is not suggested itself; each title it is known for is suggested in its
                // place.
                for (subResult: TmdbSearchResponse.Result in result.knownFor!!) {
                  getSuggestionsCallback.onSuggestionRetrieved(
                      SuggestionConverter.convertSuggestion(subResult, relevance++)
                  )
                }
              } else {
                getSuggestionsCallback.onSuggestionRetrieved(
                    SuggestionConverter.convertSuggestion(result, relevance++)
                )
              }
            }
          } else {
            getSuggestionsCallback.onNoSuggestionsRetrieved()
          }
        } else {
          getSuggestionsCallback.onError(response.message())
        }
      }
    } catch (e: IOException) {
      // A cancelled call fails with the message "Canceled" and stays silent. Other failures go to
      // analytics and to the callback.
      if ("Canceled" != e.message) {
        Application.analytics.exception(e)
        getSuggestionsCallback.onError(e.message ?: e.toString())
        e.printStackTrace()
      }
    } catch (e: RuntimeException) {
      if ("Canceled" != e.message) {
        Application.analytics.exception(e)
        getSuggestionsCallback.onError(e.message ?: e.toString())
        e.printStackTrace()
      }
    }
  }

  override fun cancelGetSuggestions(query: String) {
    val call = runningCalls[query]
    call?.cancel()
  }

  override fun getSeasons(series: Series, callback: MovieAndSeriesRepository.GetSeasonsCallback) {
    tmdbService.getTvSeries(series.tmdbId!!).enqueue(GetSeriesCallback(callback))
  }

  override fun getEpisodes(
      series: Series,
      season: Season,
      callback: MovieAndSeriesRepository.GetEpisodesCallback
  ) {
    tmdbService.getTvSeason(series.tmdbId!!, season.number).enqueue(GetSeasonCallback(callback))
  }

}
