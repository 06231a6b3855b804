package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSuggestionsInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository

/**
 * This interactor handles getting [Suggestion]s for a query string from the repository
 * and returns them to the UI.
 */
class GetSuggestionsInteractorImpl(

        /**
         * The thread executor.
         */
        threadExecutor: Executor,

        /**
         * The main thread.
         */
        mainThread: MainThread,

        /**
         * The query string to use for getting [Suggestion]s.
         */
        private val query: String,

        /**
         * The repository.
         */
        private val repository: MovieAndSeriesRepository,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the get suggestions invocation.
         */
        private val callback: GetSuggestionsInteractor.Callback) :

        AbstractInteractor(threadExecutor, mainThread), GetSuggestionsInteractor, MovieAndSeriesRepository.GetSuggestionsCallback {

    public override fun cancel() {
        // Keeps the base class cancellation before the repository is told to stop.
        super.cancel()
        // The repository call runs on a new thread so cancel() returns at once and its caller is
        // not blocked by it.
        Thread {
            repository.cancelGetSuggestions(query)
        }.start()
    }

    override fun run() {
        repository.getSuggestions(query, this)
    }

    /**
     * Gets called by the repository if there was an error getting suggestions for a query.
     *
     * The method posts the result to the UI via [MainThread].
     *
     * @param error Error message of the suggestion retrieval process.
     */
    override fun onError(error: String) {
        // The query is passed along so the UI can match the error to the query it belongs to.
        mainThread.post { callback.onError(query, error) }
    }

    /**
     * Invoked by the repository when there were no suggestions for a query.
     *
     * The method posts the result to the UI via [MainThread].
     */
    override fun onNoSuggestionsRetrieved() {
        mainThread.post { callback.onNoSuggestionRetrieved(query) }
    }

    /**
     * Gets called by the repository for each [Suggestion] it finds for a query.
     *
     * The method posts the result to the UI via [MainThread].
     *
     * @param suggestion The suggestion found for a query.
     */
    override fun onSuggestionRetrieved(suggestion: Suggestion) {
        // Called once per suggestion and each one is posted separately, so the UI receives them
        // one by one.
        mainThread.post { callback.onSuggestionRetrieved(suggestion) }
    }
}
