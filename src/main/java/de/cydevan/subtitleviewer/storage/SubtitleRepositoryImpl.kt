/*
 * Finds subtitles for movies and episodes through network clients and keeps downloaded subtitles
 * offline as Gson JSON strings in one SharedPreferences file keyed by subtitle id. A search first
 * makes sure an IMDB ID is known. If it is missing, it is fetched from TMDB with a blocking call
 * and stored on the movie or series object, and only then is the OpenSubtitles search started with
 * a callback adapter. The offline methods all read and write the same preferences, so a subtitle
 * saved with putOfflineSubtitle is what the get, has and delete methods later see.
 */
package de.cydevan.subtitleviewer.storage

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Movie
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.network.clients.OpenSubtitlesClient
import de.cydevan.subtitleviewer.network.clients.TmdbClient

import java.io.IOException

import org.androidannotations.annotations.EBean

@EBean
open class SubtitleRepositoryImpl(context: Context) : SubtitleRepository {
    private val tmdbService
            = TmdbClient.service(context.cacheDir)

    /**
     * Each entry maps a subtitle id to the JSON of one Subtitle, and getOfflineSubtitles casts
     * every value to String, so only such strings may be written here.
     */
    private val offlineSubtitles: SharedPreferences
            = context.getSharedPreferences(SubtitleRepository.SUBTITLES_KEY, Context.MODE_PRIVATE)

    override fun getSubtitleList(subtitleable: Subtitleable, language: Language, callback: SubtitleRepository.GetSubtitleListCallback) {
        when (subtitleable) {
            is Movie -> {
                if (subtitleable.imdbId == null) {
                    // execute() blocks the calling thread until TMDB answers, so this method
                    // should not be called on the main thread.
                    try {
                        // Get and set IMDB ID for the movie.
                        val response = tmdbService.getExternalIdsForMovie(subtitleable.tmdbId!!).execute()

                        // A successful response that has no IMDB ID also counts as a failure. The
                        // early return means onError is the only callback the caller receives.
                        if (response != null && response.isSuccessful && response.body().imdbId != null) {
                            // The ID is stored on the movie object itself, so later searches with
                            // the same instance skip the TMDB lookup.
                            subtitleable.imdbId = response.body().imdbId!!
                        } else {
                            callback.onError(String.format("Could not get IMDB ID for %s", subtitleable.name))

                            return
                        }
                    } catch (e: IOException) {
                        Application.analytics.exception(e)

                        callback.onError(String.format("Could not get IMDB ID for %s", subtitleable.name))

                        e.printStackTrace()

                        return
                    }
                }

                // Get a list of subtitles with the IMDB ID.
                OpenSubtitlesClient.service().getSubtitles(subtitleable.imdbId!!, listOf(language.iso639_2_5), 10,
                        de.cydevan.subtitleviewer.network.callbacks.GetSubtitleListCallback(callback))
            }
            is Episode -> {
                // Episodes are searched by the series' IMDB ID together with season and episode
                // numbers. A missing series throws here, before any callback is called.
                val series = subtitleable.series!!

                if (series.imdbId == null) {
                    try {
                        // Get and set IMDB ID for the series.
                        val response = tmdbService.getExternalIdsForTv(series.tmdbId!!).execute()

                        if (response != null && response.isSuccessful && response.body().imdbId != null) {
                            series.imdbId = response.body().imdbId!!
                        } else {
                            callback.onError(String.format("Could not get IMDB ID for %s", series.name))

                            return
                        }
                    } catch (e: IOException) {
                        Application.analytics.exception(e)

                        callback.onError(String.format("Could not get IMDB ID for %s", series.name))

                        e.printStackTrace()

                        return
                    }
                }

                // Get a list of subtitles for the episode with the series' IMDB ID.
                OpenSubtitlesClient.service().getSubtitles(series.imdbId!!, subtitleable.seasonNumber, subtitleable.number, listOf(language.iso639_2_5), 10,
                        de.cydevan.subtitleviewer.network.callbacks.GetSubtitleListCallback(callback))
            }
        }
    }

    override fun getSubtitleContent(subtitle: Subtitle, callback: SubtitleRepository.GetSubtitleContentCallback) {
        OpenSubtitlesClient.service().download(subtitle.id!!, subtitle.encoding,
                de.cydevan.subtitleviewer.network.callbacks.GetSubtitleContentCallback(subtitle, callback))
    }

    override fun getOfflineSubtitles(callback: SubtitleRepository.GetOfflineSubtitlesCallback) {
        try {
            val gson = Gson()

            // Each stored value is parsed separately. A single malformed entry makes the whole
            // call report onError instead of returning a partial list. An empty store gives an
            // empty list.
            callback.onSuccess(offlineSubtitles.all.values.map { value -> gson.fromJson<Subtitle>(value as String, Subtitle::class.java) })
        } catch (e: JsonSyntaxException) {
            Application.analytics.exception(e)

            callback.onError("Cannot deserialize subtitles.")
        }
    }

    /**
     * This only checks that a value exists. It does not check that the value can be parsed.
     */
    override fun hasOfflineSubtitle(subtitleId: String): Boolean = offlineSubtitles.getString(subtitleId, null) != null

    override fun hasOfflineSubtitles(): Boolean = !offlineSubtitles.all.isEmpty()

    /**
     * apply() writes in the background. Saving a subtitle whose id is already stored replaces the
     * old JSON.
     */
    override fun putOfflineSubtitle(subtitle: Subtitle) = offlineSubtitles.edit().putString(subtitle.id, Gson().toJson(subtitle)).apply()

    override fun getOfflineSubtitle(subtitleId: String, callback: SubtitleRepository.GetOfflineSubtitleCallback) {
        try {
            // For an unknown id, getString returns null and Gson returns null for null input. In
            // that case onSuccess receives null rather than onError being called.
            callback.onSuccess(Gson().fromJson<Subtitle>(offlineSubtitles.getString(subtitleId, null), Subtitle::class.java))
        } catch (e: JsonSyntaxException) {
            Application.analytics.exception(e)

            callback.onError("Cannot deserialize subtitle.")
        }
    }

    /**
     * Removing an id that is not stored changes nothing.
     */
    override fun deleteOfflineSubtitle(subtitleId: String) = offlineSubtitles.edit().remove(subtitleId).apply()
}
