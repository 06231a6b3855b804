/*
 * Presenter for the main screen that keeps the state of the permission explanation and the ad
 * removal in SettingsRepository and reflects each decision straight onto the view. Opening a file
 * needs the explanation to be confirmed first and then the runtime permission.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.presentation.presenters.MainPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

import java.util.Date

class MainPresenterImpl(executor: Executor,
                        mainThread: MainThread,
                        private val settingsRepository: SettingsRepository,
                        private val view: MainPresenter.View
) : AbstractPresenter(executor, mainThread), MainPresenter {

    /**
     * Three cases: explanation never confirmed shows it in first-time form; confirmed with
     * permission granted opens the chooser; confirmed but not granted shows the explanation again
     * with firstTime false.
     */
    override fun onOpenLocalFileClicked() {
        if (!settingsRepository.getPermissionInfoConfirmed(SettingsRepository.Permission.ReadStorage)) {
            view.showStoragePermissionInfo(true)
        } else if (view.checkStoragePermission()) {
            view.openFileChooser()
        } else {
            view.showStoragePermissionInfo(false)
        }
    }

    /**
     * The confirmation is stored before the permission request, so the next click skips the
     * first-time explanation whatever the user answers.
     */
    override fun onOpenLocalFileInfoConfirmed() {
        settingsRepository.setPermissionInfoConfirmed(SettingsRepository.Permission.ReadStorage)
        view.requireStoragePermission()
    }

    /**
     * Ads are hidden right away, without asking the repository whether the stored date actually
     * suppresses them.
     */
    override fun removeAdsUntilDate(date: Date) {
        settingsRepository.setAdsRemovedUntilDate(date)
        view.showAds(false)
    }

    override fun checkIfAdsShouldBeShown() {
        view.showAds(settingsRepository.shouldShowAds)
    }

    /**
     * Date(Long.MAX_VALUE) is the latest date Date can hold, so the removal never runs out; the
     * view is then set again from shouldShowAds, so the repository has the final say.
     */
    override fun onRemoveAdsPurchased() {
        removeAdsUntilDate(Date(Long.MAX_VALUE))
        checkIfAdsShouldBeShown()
    }
}
