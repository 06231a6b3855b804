/*
 * Shows the subtitles available for one subtitleable in the language from settings, and lets the
 * user view, export or keep one offline. onSubtitlesRetrieved keeps only supported formats and
 * chooses a selection, either the index saved in settings or SubtitleChooser's best one. The play,
 * export, offline and list handlers act on subtitles[selectedSubtitleIndex] and return without
 * action while subtitles is null. Export passes through a permission flow, and storing offline
 * runs PutSubtitlesOfflineInteractorImpl, which reports back through onPutSubtitleOfflineSuccess
 * or onError.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSubtitleListInteractor
import de.cydevan.subtitleviewer.domain.interactors.PutSubtitleOfflineInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetSubtitleListInteractorImpl
import de.cydevan.subtitleviewer.domain.interactors.impl.PutSubtitlesOfflineInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.domain.utils.SubtitleChooser
import de.cydevan.subtitleviewer.presentation.presenters.SubtitleableDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

/**
 * Concrete implementation of [SubtitleableDetailPresenter].
 */
class SubtitleableDetailPresenterImpl(executor: Executor,
                                      mainThread: MainThread,
                                      private val subtitleRepository: SubtitleRepository,
                                      private val settingsRepository: SettingsRepository,
                                      private val subtitleable: Subtitleable?,
                                      private val view: SubtitleableDetailPresenter.View)
    : AbstractPresenter(executor, mainThread), SubtitleableDetailPresenter, GetSubtitleListInteractor.Callback, PutSubtitleOfflineInteractor.Callback
{
    private var subtitles: List<Subtitle>? = null
    // Indexes the filtered list in subtitles, not the raw repository result; it stays 0 until
    // onSubtitlesRetrieved chooses one.
    private var selectedSubtitleIndex: Int = 0
    // Kept from getSubtitles so that the no-subtitles message names the language the request used.
    private var language: Language? = null

    init
    {
        view.showAds(settingsRepository.shouldShowAds)
    }

    /**
     * Presenter retrieving of subtitle list.
     */
    override fun getSubtitles()
    {
        view.showProgress()

        // Read again on every call, so a changed setting takes effect on the next load;
        // subtitleable and language must both be non-null here, or the !! throws.
        language = settingsRepository.language
        GetSubtitleListInteractorImpl(executor, mainThread, subtitleRepository, subtitleable!!, language!!, this).execute()
    }

    /**
     * Handle retrieved subtitle list.
     */
    override fun onSubtitlesRetrieved(subtitles: List<Subtitle>)
    {
        val supportedSubtitles = SubtitleChooser.filterSupportedFormats(subtitles)

        view.hideProgress()
        // When no supported subtitle remains, subtitles is left unchanged, so after a first load
        // the action handlers stay inactive.
        if (supportedSubtitles.size == 0)
        {
            view.showNoSubtitlesAvailable(subtitleable!!.name, language!!)
        } else
        {
            this.subtitles = supportedSubtitles
            val index = settingsRepository.getSelectedSubtitleIndex(subtitleable!!)
            // A saved index is reused only if it fits the filtered list. For example, a saved 5
            // with 3 supported subtitles fails 5 < 3, so bestSubtitleIndex is used instead.
            if (index != null && index < supportedSubtitles.size)
            {
                this.selectedSubtitleIndex = index
            } else
            {
                this.selectedSubtitleIndex = SubtitleChooser.bestSubtitleIndex(supportedSubtitles)
            }
            view.showSubtitlesAvailable()
            // The offline indicator follows the selected subtitle, whose id must be non-null.
            view.showAvailableOffline(subtitleRepository.hasOfflineSubtitle(this.subtitles!![this.selectedSubtitleIndex].id!!))
        }
    }

    /**
     * Handle clicks on the play button. Show the selected subtitle.
     */
    override fun onPlayButtonClicked()
    {
        if (subtitles != null)
        {
            view.viewSubtitle(subtitles!![selectedSubtitleIndex])
        }
    }

    /**
     * Handle clicks on the export button. Download the subtitle file.
     */
    override fun onExportClicked()
    {
        if (subtitles == null)
        {
            return
        }

        // If the info was never confirmed, it is shown with true. If it was confirmed and the view
        // has the permission, the file downloads. Otherwise the info is shown with false.
        // Confirming the info leads to onWriteLocalFileInfoConfirmed, and granting the permission
        // leads to onWriteStoragePermissionGranted.
        if (!settingsRepository.getPermissionInfoConfirmed(SettingsRepository.Permission.WriteStorage))
        {
            view.showStoragePermissionInfo(true)
        } else if (view.checkStoragePermission())
        {
            val subtitle = subtitles!![selectedSubtitleIndex]
            downloadSubtitlesFile(subtitle)
        } else
        {
            view.showStoragePermissionInfo(false)
        }
    }

    /**
     * Handle clicks on the offline button. Store the subtitle offline or delete the offline copy.
     */
    override fun onOfflineClicked()
    {
        if (subtitles != null)
        {
            val subtitle = subtitles!![selectedSubtitleIndex]

            // Works as a toggle. An existing offline copy is deleted here, otherwise the
            // interactor stores it, and the progress shown below is cleared by
            // onPutSubtitleOfflineSuccess or onError.
            if (subtitleRepository.hasOfflineSubtitle(subtitle.id!!))
            {
                subtitleRepository.deleteOfflineSubtitle(subtitle.id!!)
                view.showAvailableOffline(false)
            } else
            {

                view.showDownloadOfflineInProgress(true)
                PutSubtitlesOfflineInteractorImpl(executor, mainThread, subtitleRepository, subtitle, this).execute()
            }
        }
    }

    /**
     * Handle clicks on the subtitle list button. Show a list of all available subtitles.
     */
    override fun onChooseSubtitleManuallyClicked()
    {
        if (subtitles != null && subtitles!!.isNotEmpty())
        {
            view.showSubtitleList(subtitles!!, selectedSubtitleIndex)
        }
    }

    /**
     * Handle a new subtitle file being selected from the list.
     */
    override fun onSubtitleSelected(selectedSubtitleIndex: Int)
    {
        // There is no null check here, so this must follow a non-empty retrieval. The index is
        // saved for this subtitleable, so the next onSubtitlesRetrieved restores it.
        this.selectedSubtitleIndex = selectedSubtitleIndex
        settingsRepository.setSelectedSubtitleIndex(subtitleable!!, selectedSubtitleIndex)

        view.showAvailableOffline(subtitleRepository.hasOfflineSubtitle(subtitles!![this.selectedSubtitleIndex].id!!))
    }

    /**
     * Handle the writing file access info being confirmed by the user. Request the storage permission.
     */
    override fun onWriteLocalFileInfoConfirmed()
    {
        settingsRepository.setPermissionInfoConfirmed(SettingsRepository.Permission.WriteStorage)
        view.requireStoragePermission()
    }

    /**
     * Handle the storage permission being granted by the user. Download the subtitle file.
     */
    override fun onWriteStoragePermissionGranted()
    {
        if (subtitles != null)
        {
            val subtitle = subtitles!![selectedSubtitleIndex]
            downloadSubtitlesFile(subtitle)
        }
    }

    /**
     * Download a subtitle file.
     */
    private fun downloadSubtitlesFile(subtitle: Subtitle)
    {
        // Nothing is downloaded without a subtitleable; the subtitle's fileName and downloadLink
        // must be non-null.
        subtitleable?.let {
            view.downloadSubtitleFile(it.name, subtitle.fileName!!, subtitle.downloadLink!!)
        }
    }

    override fun onPutSubtitleOfflineSuccess()
    {
        view.showDownloadOfflineInProgress(false)
        view.showAvailableOffline(true)
    }

    override fun onError(message: String)
    {
        // Both interactors report errors here, so it clears the list progress and the offline
        // progress without knowing which request failed.
        view.hideProgress()
        view.showDownloadOfflineInProgress(false)
        view.showError(message)
    }
}
