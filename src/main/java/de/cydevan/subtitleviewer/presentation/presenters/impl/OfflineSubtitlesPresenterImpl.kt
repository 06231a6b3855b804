/*
 * Presenter for the offline subtitle list that registers itself as the repository callback, so
 * getSubtitles starts a load and onSuccess or onError ends it by hiding the progress shown at the
 * start.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.presentation.presenters.OfflineSubtitlesPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

class OfflineSubtitlesPresenterImpl(
        executor: Executor,
        mainThread: MainThread,
        private val subtitleRepository: SubtitleRepository,
        private val view: OfflineSubtitlesPresenter.View
) : AbstractPresenter(executor, mainThread), OfflineSubtitlesPresenter, SubtitleRepository.GetOfflineSubtitlesCallback {

    /**
     * Progress stays visible until the repository calls onSuccess or onError on this presenter.
     */
    override fun getSubtitles() {
        view.showProgress()
        subtitleRepository.getOfflineSubtitles(this)
    }

    override fun deleteSubtitle(subtitle: Subtitle) {
        // The id must be non-null, otherwise the !! throws; only the repository is told, and the
        // view is not updated by this method.
        subtitleRepository.deleteOfflineSubtitle(subtitle.id!!)
    }

    override fun onSuccess(subtitles: List<Subtitle>) {
        view.hideProgress()
        view.showSubtitles(subtitles)
    }

    override fun onError(error: String) {
        view.hideProgress()
        view.showError(error)
    }
}
