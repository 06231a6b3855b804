/*
 * Fetches a subtitle's content through the repository and saves the result for offline use, then
 * reports success or failure by posting to mainThread. run passes this object as the content
 * callback, so the flow continues in either onSubtitleContentRetrieved or onError. The subtitle
 * that is stored is the one handed back by the repository, not the constructor's.
 */
package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.PutSubtitleOfflineInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository

class PutSubtitlesOfflineInteractorImpl(
        threadExecutor: Executor,
        mainThread: MainThread,
        private val subtitleRepository: SubtitleRepository,
        private val subtitle: Subtitle,
        private val callback: PutSubtitleOfflineInteractor.Callback
) : AbstractInteractor(threadExecutor, mainThread), PutSubtitleOfflineInteractor, SubtitleRepository.GetSubtitleContentCallback {

    override fun run() {
        subtitleRepository.getSubtitleContent(subtitle, this)
    }

    override fun onSubtitleContentRetrieved(subtitle: Subtitle) {
        subtitleRepository.putOfflineSubtitle(subtitle)

        // The success callback is posted only after putOfflineSubtitle returns, so an exception
        // thrown while storing means it is never posted.
        mainThread.post({ callback.onPutSubtitleOfflineSuccess() })
    }

    override fun onError(error: String) {
        mainThread.post({ callback.onError(error) })
    }
}
