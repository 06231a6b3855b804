/*
 * Presenter for search that debounces typed queries with a main-looper Handler and runs a
 * GetSuggestionsInteractorImpl for each query that survives the pause, then relays its callbacks
 * to the view. currentQuery and the pending interactor are shared state: every new query first
 * cancels the pending delayed run and any running interactor. The view is nullable so that after
 * detachView late callbacks do nothing.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import android.os.Handler

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSuggestionsInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetSuggestionsInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.domain.model.Movie
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.presentation.presenters.SearchPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

class SearchPresenterImpl(
        executor: Executor,
        mainThread: MainThread,
        private val movieAndSeriesRepository: MovieAndSeriesRepository,
        private var view: SearchPresenter.View?)
    : AbstractPresenter(executor, mainThread), SearchPresenter, GetSuggestionsInteractor.Callback {

    /**
     * Last query accepted by getSuggestions, including short ones that start no lookup; used to
     * ignore repeated input and to serve the search button.
     */
    private var currentQuery: String? = null
    /**
     * Set only inside the delayed run, so it is null while a query waits out the pause.
     */
    private var getSuggestionsInteractor: GetSuggestionsInteractorImpl? = null
    /**
     * Created without a Looper argument, so it binds to the Looper of the constructing thread, and
     * delayed lookups run on that thread.
     */
    private val getSuggestionsTimeoutHandler: Handler = Handler()

    override fun detachView() {
        // Pending handler runs and interactors keep going; their results are dropped by the
        // null-safe view calls.
        view = null
    }

    /**
     * Each callback first hides the progress shown in getSuggestions, then reports the outcome.
     */
    override fun onError(query: String, message: String) {
        view?.hideProgress()
        view?.showError(message)
    }

    override fun onNoSuggestionRetrieved(query: String) {
        view?.hideProgress()
        view?.showNoResults(query)
    }

    override fun onSuggestionRetrieved(suggestion: Suggestion) {
        view?.hideProgress()
        view?.showSuggestion(suggestion)
    }

    override fun onSuggestionSelected(suggestion: Suggestion) {
        // Every field is copied one to one; any type other than Movie, including Tv, becomes a
        // Series.
        val detailable: Detailable = if (suggestion.type == Suggestion.Type.Movie) {
            Movie(
                    imdbId = suggestion.imdbId,
                    tmdbId = suggestion.tmdbId,
                    name = suggestion.name,
                    year = suggestion.year,
                    plot = suggestion.plot,
                    rating = suggestion.rating,
                    runtime = suggestion.runtime,
                    posterUrl = suggestion.posterUrl,
                    bannerUrl = suggestion.bannerUrl
            )
        } else {
            Series(
                    imdbId = suggestion.imdbId,
                    tmdbId = suggestion.tmdbId,
                    name = suggestion.name,
                    year = suggestion.year,
                    plot = suggestion.plot,
                    rating = suggestion.rating,
                    runtime = suggestion.runtime,
                    posterUrl = suggestion.posterUrl,
                    bannerUrl = suggestion.bannerUrl
            )
        }
        // A type that is neither Movie nor Tv still builds a Series above but opens no screen.
        if (suggestion.type == Suggestion.Type.Movie) {
            view?.openMovieDetails(detailable)
        } else if (suggestion.type == Suggestion.Type.Tv) {
            view?.openSeriesDetails(detailable)
        }
    }

    override fun onQueryInputChange(query: String) {
        getSuggestions(query, false)
    }

    /**
     * Example: typing "ab" stores it and hides progress because 2 is below 3; typing "abc" and
     * then "abcd" within 1000 ms cancels the "abc" run, so only "abcd" is looked up; repeating
     * "abcd" returns early and leaves its pending run intact. forceIt skips both the repeat and
     * the length checks.
     */
    private fun getSuggestions(query: String, forceIt: Boolean) {
        if (query == currentQuery && !forceIt) {
            return
        }
        // Cancelling before currentQuery is updated means at most one delayed run or interactor is
        // alive at any time.
        stopGettingSuggestions()
        currentQuery = query
        if (query.length < SearchPresenter.SUGGESTION_QUERY_MIN_LENGTH && !forceIt) {
            view?.hideProgress()
            return
        }
        view?.showProgress()
        // Only query once the input has paused for a while
        getSuggestionsTimeoutHandler.postDelayed({
            // The interactor is created only when the pause has passed, so a cancelled query never
            // builds one.
            getSuggestionsInteractor = GetSuggestionsInteractorImpl(
                    executor,
                    mainThread,
                    query,
                    movieAndSeriesRepository,
                    this@SearchPresenterImpl)
            getSuggestionsInteractor!!.execute()
        }, SearchPresenter.SUGGESTION_MIN_INPUT_PAUSE_MILLIS.toLong())
    }

    override fun onSearchButtonClicked() {
        // The interactor field stays set after its callbacks run, so this forces a lookup only
        // when none has been created for the current query, such as for a query under three
        // characters or during the pause. For "ab" it runs the lookup after the usual 1000 ms.
        if (getSuggestionsInteractor == null && currentQuery != null && currentQuery!!.isNotEmpty()) {
            getSuggestions(currentQuery!!, true)
        }
    }

    private fun stopGettingSuggestions() {
        // A null token removes every pending callback and message on this Handler, which here
        // means the delayed lookup.
        getSuggestionsTimeoutHandler.removeCallbacksAndMessages(null)
        if (getSuggestionsInteractor != null) {
            getSuggestionsInteractor!!.cancel()
            getSuggestionsInteractor = null
        }
    }
}
