package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSeasonsInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository

/**
 * This interactor handles retrieving a list of [Season]s for a [Series] from the repository and
 * returning them to the UI.
 */
class GetSeasonsInteractorImpl(

        /**
         * The thread executor.
         */
        threadExecutor: Executor,

        /**
         * The main thread.
         */
        mainThread: MainThread,

        /**
         * The repository.
         */
        private val movieAndSeriesRepository: MovieAndSeriesRepository,

        /**
         * The [Series] the [Season]s belong to.
         */
        private val series: Series,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the get seasons invocation.
         */
        private val callback: GetSeasonsInteractor.Callback) :

        AbstractInteractor(threadExecutor, mainThread), GetSeasonsInteractor, MovieAndSeriesRepository.GetSeasonsCallback {

    /**
     * The interactor is its own repository callback, so the result arrives in onSeasonsRetrieved
     * or onError on whatever thread the repository calls back on.
     */
    override fun run() {
        movieAndSeriesRepository.getSeasons(series, this)
    }

    /**
     * Gets called by the repository if the interactor was able to retrieve a list of [Season]s
     * for a [Series].
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param seasons A list of [Season]s that can now be returned to the UI.
     */
    override fun onSeasonsRetrieved(seasons: List<Season>) {
        // Unlike the episodes interactor, nothing is set on the seasons; the list is forwarded as
        // the repository delivered it, even when empty.
        mainThread.post { callback.onSeasonsRetrieved(seasons) }
    }

    /**
     * Gets called by the repository if the interactor was not able to retrieve any [Season]s.
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param error The error that occurred during retrieval.
     */
    override fun onError(error: String) {
        // The error text is forwarded unchanged on the main thread, with no retry.
        mainThread.post { callback.onError(error) }
    }

}
