package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetEpisodesInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository

/**
 * This interactor handles retrieving a list of [Episode]s for a [Series] and [Season] from
 * the repository and returning them to the UI.
 */
class GetEpisodesInteractorImpl(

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
         * The [Series] the [Episode]s belong to.
         */
        private val series: Series,

        /**
         * The [Season] the [Episode]s belong to.
         */
        private val season: Season,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the get episodes invocation.
         */
        private val callback: GetEpisodesInteractor.Callback) :
        AbstractInteractor(threadExecutor, mainThread), GetEpisodesInteractor, MovieAndSeriesRepository.GetEpisodesCallback {

    /**
     * The interactor is its own repository callback, so the result arrives in onEpisodesRetrieved
     * or onError on whatever thread the repository calls back on.
     */
    override fun run() {
        movieAndSeriesRepository.getEpisodes(series, season, this)
    }

    /**
     * Gets called by the repository if the interactor was able to retrieve a list of [Episode]s
     * for a [Series].
     *
     * This method sets the [Series] on each of the [Episode]s.
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param episodes A list of [Episode]s that can now be returned to the UI.
     */
    override fun onEpisodesRetrieved(episodes: List<Episode>) {
        // The episodes are changed in place before the post, so the UI receives the very objects
        // that already reference this series.
        episodes.forEach {
            it.series = series
        }
        mainThread.post { callback.onEpisodesRetrieved(episodes) }
    }

    /**
     * Gets called by the repository if the interactor was not able to retrieve any [Episode]s.
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param error The error that occurred during retrieval.
     */
    override fun onError(error: String) {
        // The error text is forwarded unchanged and nothing is retried here.
        mainThread.post { callback.onError(error) }
    }

}
