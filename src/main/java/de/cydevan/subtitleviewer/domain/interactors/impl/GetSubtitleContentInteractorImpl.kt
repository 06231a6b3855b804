package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSubtitleContentInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository

/**
 * Handles retrieving the content of a [Subtitle]. First, this interactor checks if the
 * [Subtitle]'s content is available offline. If so, it fetches the content from the local
 * store. If not, it asks the repository to retrieve the content.
 */
class GetSubtitleContentInteractorImpl(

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
         * The [Subtitle] for which the content should be retrieved.
         */
        private val subtitle: Subtitle,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the get subtitle content invocation.
         */
        private val callback: GetSubtitleContentInteractor.Callback) :
        AbstractInteractor(threadExecutor, mainThread), GetSubtitleContentInteractor,
        SubtitleRepository.GetSubtitleContentCallback, SubtitleRepository.GetOfflineSubtitleCallback {

    /**
     * Checks if the content of the [Subtitle] is available offline. If so, the interactor
     * requests the local store to retrieve it. If not, it asks the repository to
     * get the [Subtitle]'s content.
     */
    override fun run() {
        // subtitle.id must be set: the !! throws a NullPointerException on the executor thread
        // before either callback fires. A locally stored copy always takes precedence over a
        // remote fetch.
        if (subtitleRepository.hasOfflineSubtitle(subtitle.id!!)) {
            // The local store answers through onSuccess and the remote path through
            // onSubtitleContentRetrieved; both end in the same callback method, so the UI cannot
            // tell which source was used.
            subtitleRepository.getOfflineSubtitle(subtitle.id!!, this)
        } else {
            // The remote path receives the whole Subtitle, not only its id as the offline path
            // does.
            subtitleRepository.getSubtitleContent(subtitle, this)
        }
    }

    /**
     * Gets called by the repository if the interactor was able to retrieve the content of
     * a [Subtitle].
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param subtitle A [Subtitle] whose content was able to be retrieved.
     */
    override fun onSubtitleContentRetrieved(subtitle: Subtitle) {
        mainThread.post { callback.onSubtitleRetrieved(subtitle) }
    }

    /**
     * Gets called by the repository if the interactor was able to retrieve the content of
     * a [Subtitle] from the local store.
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param subtitle A [Subtitle] whose content was able to be retrieved.
     */
    override fun onSuccess(subtitle: Subtitle) {
        mainThread.post { callback.onSubtitleRetrieved(subtitle) }
    }

    /**
     * Gets called by the repository if the interactor was not able to retrieve the content of
     * a [Subtitle].
     *
     * The method posts to the callback via [MainThread] in case the implementation
     * does something with the UI that requires running on the UI thread.
     *
     * @param error The error that occurred during retrieval.
     */
    override fun onError(error: String) {
        // Shared by both repository callback interfaces, so local and remote failures reach the UI
        // the same way.
        mainThread.post { callback.onError(error) }
    }

}
