package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSubtitleListInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository

/**
 * This interactor handles retrieving a list of [Subtitle]s for a [Subtitleable]
 * and a [Language] from the repository and returning them to the UI.
 */
class GetSubtitleListInteractorImpl(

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
        private val subtitleRepository: SubtitleRepository,

        /**
         * The [Subtitleable] the [Subtitle]s will belong to.
         */
        private val subtitleable: Subtitleable,

        /**
         * The [Language] of the [Subtitle]s.
         */
        private val language: Language,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the get subtitle list invocation.
         */
        private val callback: GetSubtitleListInteractor.Callback) :

        AbstractInteractor(threadExecutor, mainThread), GetSubtitleListInteractor, SubtitleRepository.GetSubtitleListCallback {

    /**
     * Allows at most one retry over the lifetime of this interactor instance; it is never reset.
     */
    private var retry = false

    override fun run() {
        subtitleRepository.getSubtitleList(subtitleable, language, this)
    }

    /**
     * Gets called by the repository if the interactor was able to retrieve a list of [Subtitle]s
     * for a [Subtitleable].
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param subtitles A list of [Subtitle]s that can now be returned to the UI.
     */
    override fun onSubtitlesRetrieved(subtitles: List<Subtitle>) {
        mainThread.post { callback.onSubtitlesRetrieved(subtitles) }
    }

    /**
     * Gets called by the repository if the interactor was not able to retrieve any [Subtitle]s.
     *
     * A "FileNotFoundException" error is retried once before it is passed on.
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param error The error that occurred during retrieval.
     */
    override fun onError(error: String) {
        // Matches by substring of the error message, so any error text mentioning
        // FileNotFoundException qualifies; every other error goes straight to the UI.
        if (error.contains("FileNotFoundException") && !retry) {
            // Set before calling run() again so that a second failure, even one reported
            // synchronously, takes the else branch instead of looping.
            retry = true
            // Repeats the request directly on the thread the repository called back on, not
            // through the executor.
            run()
        } else {
            mainThread.post { callback.onError(error) }
        }
    }

}
