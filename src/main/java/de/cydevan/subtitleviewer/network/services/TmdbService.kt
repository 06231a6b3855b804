/*
 * Retrofit interface for multi-type search, TV series and season details, and external-id lookups.
 * Search yields integer ids, which the other calls take as path values. Movie and TV ids go to
 * separate external-id endpoints, so a caller needs to know which kind an id belongs to before
 * converting it.
 */
package de.cydevan.subtitleviewer.network.services

import de.cydevan.subtitleviewer.network.model.tmdb.TmdbExternalIdResponse
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbSearchResponse
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeasonResponse
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbTvSeriesResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TmdbService {

    @GET("search/multi")
    fun search(@Query("query") query: String): Call<TmdbSearchResponse>

    @GET("tv/{id}")
    fun getTvSeries(@Path("id") tmdbId: Int): Call<TmdbTvSeriesResponse>

    @GET("movie/{id}/external_ids")
    fun getExternalIdsForMovie(@Path("id") tmdbId: Int): Call<TmdbExternalIdResponse>

    @GET("tv/{id}/external_ids")
    fun getExternalIdsForTv(@Path("id") tmdbId: Int): Call<TmdbExternalIdResponse>

    @GET("tv/{id}/season/{season}")
    fun getTvSeason(@Path("id") tmdbId: Int, @Path("season") seasonNumber: Int): Call<TmdbTvSeasonResponse>

}
