/*
 * Retrofit interface that fetches a movie's image catalogue, with the IMDb id placed in the path.
 */
package de.cydevan.subtitleviewer.network.services

import de.cydevan.subtitleviewer.network.model.FanartTVMovie

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface FanartTVService {

    @GET("movies/{id}")
    fun getMovieForImdbId(@Path("id") imdbId: String): Call<FanartTVMovie>

}
