/*
 * Contract for a movie or episode detail screen that has subtitles: the presenter loads subtitles,
 * tracks the selected index, manages offline copies and export to storage, and the view shows the
 * list or an empty state with its title and language. Export follows the same pattern as the main
 * screen: an explanation first, then the permission request, then the download.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface SubtitleableDetailPresenter {

    fun getSubtitles()
    fun onSubtitleSelected(selectedSubtitleIndex: Int)
    fun onChooseSubtitleManuallyClicked()
    fun onWriteStoragePermissionGranted()
    fun onWriteLocalFileInfoConfirmed()
    fun onExportClicked()
    fun onPlayButtonClicked()
    fun onOfflineClicked()

    interface View : BaseView {
        fun showSubtitleList(subtitles: List<Subtitle>, selectedSubtitleIndex: Int)
        fun showNoSubtitlesAvailable(title: String?, language: Language)
        fun showSubtitlesAvailable()
        fun showAvailableOffline(availableOffline: Boolean)
        fun showDownloadOfflineInProgress(inProgress: Boolean)
        fun viewSubtitle(subtitle: Subtitle)
        fun showStoragePermissionInfo(firstTime: Boolean)
        fun checkStoragePermission(): Boolean
        fun requireStoragePermission()
        fun downloadSubtitleFile(title: String?, description: String, downloadLink: String)
        fun showAds(show: Boolean);
    }

    companion object {
        /**
         * Folder name used for exported subtitle files.
         */
        const val exportFolder = "subtitleviewer"

        const val WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1
    }

}
