/*
 * Retrofit interface requesting one movie by IMDb id; every request asks for the full plot as
 * JSON.
 */
package de.cydevan.subtitleviewer.network.services

import de.cydevan.subtitleviewer.network.model.OmdbMovie

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface OmdbService {

    @GET("?plot=full&r=json")
    fun getMovieForImdbId(@Query("i") imdbId: String): Call<OmdbMovie>

}
