package de.cydevan.subtitleviewer.network.converters

import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.network.model.tmdb.TmdbSearchResponse
import java.util.Locale

object SuggestionConverter {

    /**
     * Any type other than movie maps to Tv. Missing text fields become empty strings, but image
     * URLs stay null. A release date shorter than four characters gives an empty year. Poster and
     * thumbnail share the same w300 URL. The relevance is the result's place in TMDB's answer,
     * which comes ordered by relevance.
     */
    fun convertSuggestion(result: TmdbSearchResponse.Result, relevance: Int) =
        Suggestion(
            if (result.type == TmdbSearchResponse.Result.Type.movie) Suggestion.Type.Movie else Suggestion.Type.Tv,
            imdbId = null,
            tmdbId = result.id,
            name = result.title ?: "",
            year = result.releaseDate?.run { if (length >= 4) substring(0, 4) else "" } ?: "",
            plot = result.overview ?: "",
            posterUrl = result.posterPath?.run { "https://image.tmdb.org/t/p/w300$this" },
            posterThumbnailUrl = result.posterPath?.run { "https://image.tmdb.org/t/p/w300$this" },
            bannerUrl = result.backdropPath?.run { "https://image.tmdb.org/t/p/w500$this" },
            rating = String.format(Locale.getDefault(), "%.1f/10", result.voteAverage),
            runtime = null,
            relevance = relevance
        )
}
