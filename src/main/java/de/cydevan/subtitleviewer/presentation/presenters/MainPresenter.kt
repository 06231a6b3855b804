/*
 * Contract for the main screen: the presenter handles opening a local file, gated behind a
 * storage-permission explanation, and decides whether ads appear, while the view shows the
 * explanation, requests permission, opens the chooser and toggles ads.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import java.util.Date

interface MainPresenter {

    fun onOpenLocalFileClicked()
    fun onOpenLocalFileInfoConfirmed()
    fun removeAdsUntilDate(date: Date)
    fun checkIfAdsShouldBeShown()
    fun onRemoveAdsPurchased()

    interface View {
        fun showStoragePermissionInfo(firstTime: Boolean)
        fun checkStoragePermission(): Boolean
        fun requireStoragePermission()
        fun openFileChooser()
        fun showAds(show: Boolean)
    }

    companion object {
        const val READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1
        const val OPEN_LOCAL_FILE_REQUEST_CODE = 2
    }
}
