/*
 * Drives the detail screen for one Subtitleable by passing user actions to a
 * SubtitleableDetailPresenter and carrying out the presenter's callbacks as view changes,
 * downloads, dialogs and permission requests. afterViews must run first: it builds the presenter
 * and asks for subtitles, and every click and menu handler dereferences the presenter with !!.
 * Whether subtitles exist is held only in the play button's visibility, and the export and
 * manual-choice menu items copy it whether the menu is inflated before or after the presenter
 * answers. Storage access goes through the presenter's check and request calls, and the system
 * result comes back through onRequestPermissionsResult.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.presentation.presenters.SubtitleableDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.SubtitleableDetailPresenterImpl
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl

import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_subtitleable_detail)
open class SubtitleableDetailActivity : DetailActivity(), SubtitleableDetailPresenter.View {

    @ViewById(R.id.buttonOffline)
    lateinit var buttonOffline: ImageButton

    @Bean
    lateinit var subtitleRepository: SubtitleRepositoryImpl

    @ViewById(R.id.adView)
    lateinit var adView: AdView

    @ViewById(R.id.offlineProgressBar)
    lateinit var offlineProgressBar: ProgressBar

    /**
     * Null until afterViews runs, so a click that arrives earlier would throw a
     * NullPointerException.
     */
    private var presenter: SubtitleableDetailPresenter? = null

    /**
     * Kept so later presenter callbacks can toggle menu items once the menu exists.
     */
    private var menu: Menu? = null

    internal override fun afterViews(detailable: Detailable) {
        // The cast throws ClassCastException if DetailActivity passes something that is not a
        // Subtitleable.
        presenter = SubtitleableDetailPresenterImpl(
            ThreadExecutor.getInstance(), MainThreadImpl.getInstance(),
            subtitleRepository,
            SettingsRepositoryImpl(this),
            detailable as Subtitleable, this
        )
        presenter!!.getSubtitles()
    }

    override fun showAds(show: Boolean) {
        // An ad is requested only when shown, so a hidden banner makes no network request.
        adView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    override fun showSubtitlesAvailable() {
        playButton.visibility = View.VISIBLE
        // The menu is null until onCreateOptionsMenu runs, which then takes the play button's state.
        menu?.run {
            findItem(R.id.action_export).isVisible = true
            findItem(R.id.action_choose_subtitle_manually).isVisible = true
        }
    }

    override fun showNoSubtitlesAvailable(title: String?, language: Language) {
        // Hides the play button and menu items again, so a second lookup can undo an earlier
        // success.
        playButton.visibility = View.GONE
        menu?.run {
            findItem(R.id.action_export).isVisible = false
            findItem(R.id.action_choose_subtitle_manually).isVisible = false
        }
        // LENGTH_INDEFINITE keeps the message on screen until the user taps OK or another snackbar
        // replaces it.
        Snackbar.make(
            playButton,
            getString(R.string.no_subtitles_found_for, language.name, title),
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction(android.R.string.ok) {
                // Clicking only dismisses the snackbar
            }.show()
    }

    override fun viewSubtitle(subtitle: Subtitle) {
        ViewSubtitlesActivity_.intent(this)
            .subtitleId(subtitle.id)
            .subtitleEncoding(subtitle.encoding)
            .subtitleFormat(subtitle.format).start()
    }

    override fun downloadSubtitleFile(
        title: String?, description: String,
        downloadLink: String
    ) {

        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(downloadLink))
        request.setTitle(title)
        request.setDescription(description)
        // The description becomes the file name inside a subfolder of the public Downloads
        // directory, so a description of "movie.srt" saves to Downloads/subtitleviewer/movie.srt.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, String.format(
                "%s/%s",
                DOWNLOAD_FOLDER, description
            )
        )
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

        // The returned download id is not kept, so progress is shown only through the system
        // notification enabled above.
        dm.enqueue(request)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.movie_detail, menu)
        // Reading the play button brings a menu inflated after showSubtitlesAvailable or
        // showNoSubtitlesAvailable into the same state.
        val subtitlesAvailable = playButton.visibility == View.VISIBLE
        menu.findItem(R.id.action_export).isVisible = subtitlesAvailable
        menu.findItem(R.id.action_choose_subtitle_manually).isVisible = subtitlesAvailable
        // Stored only after the items are set, so the callbacks above find a fully configured
        // menu.
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_export -> {
                // Each item is logged to analytics before the presenter handles it.
                Application.analytics.click(this, "export")
                presenter!!.onExportClicked()
                true
            }
            R.id.action_choose_subtitle_manually -> {
                Application.analytics.click(this, "choose manually")
                presenter!!.onChooseSubtitleManuallyClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    @Click(R.id.buttonOffline)
    internal fun onOfflineButtonClicked() {
        Application.analytics.click(this, "offline")
        presenter!!.onOfflineClicked()
    }

    @Click(R.id.playButton)
    internal fun onPlayButtonClicked() {
        Application.analytics.click(this, "play")
        presenter!!.onPlayButtonClicked()
    }

    override fun requireStoragePermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
        )
    }

    override fun checkStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun showStoragePermissionInfo(firstTime: Boolean) {

        // The rationale check alone cannot tell a first request from a permanent denial, because
        // it is false in both cases; firstTime separates them, so neverAskAgain is true only after
        // an earlier request.
        val neverAskAgain =
            !firstTime && !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

        // When the user has chosen never to ask again, the permanent-denial explanation is
        // appended to the info text.
        AlertDialog.Builder(this).setMessage(
            getString(R.string.write_local_file_info)
                + if (neverAskAgain)
                    " " + getString(R.string.write_storage_permission_permanently_denied_explanation)
                else
                    ""
        )
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                if (!neverAskAgain) {
                    // Continues the flow only while a system request can still be shown; after a
                    // permanent denial, OK just closes the dialog.
                    presenter!!.onWriteLocalFileInfoConfirmed()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showSubtitleList(subtitles: List<Subtitle>, selectedSubtitleIndex: Int) {
        // Each subtitle's fileName becomes a list entry, and selectedSubtitleIndex preselects one;
        // -1 preselects none.
        AlertDialog.Builder(this).setSingleChoiceItems(subtitles.map { it.fileName as CharSequence }.toTypedArray(),
            selectedSubtitleIndex) { dialog, which ->
                if (which < subtitles.size) {
                    presenter!!.onSubtitleSelected(which)
                }
            }
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                // An empty grantResults means the request was cancelled; a denial or cancellation
                // does nothing, so the presenter hears back only on a grant.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter!!.onWriteStoragePermissionGranted()
                }
            }
        }
    }

    override fun showDownloadOfflineInProgress(inProgress: Boolean) {
        // The button and the progress bar are swapped, so exactly one of them is visible.
        buttonOffline.visibility = if (inProgress) View.GONE else View.VISIBLE
        offlineProgressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
    }

    /**
     * Sets the icon to the offline pin when the subtitles are stored locally, and to the download
     * icon otherwise.
     */
    override fun showAvailableOffline(availableOffline: Boolean) {
        buttonOffline.setImageResource(
            if (availableOffline) R.drawable.ic_offline_pin_black_24dp else R.drawable.ic_file_download_black_24dp
        )
        // Also ends any progress state, so this call alone is enough to finish an offline
        // download.
        offlineProgressBar.visibility = View.GONE
        buttonOffline.visibility = View.VISIBLE
    }

    companion object {

        /**
         * Name of the subfolder under public Downloads used by downloadSubtitleFile.
         */
        private const val DOWNLOAD_FOLDER = "subtitleviewer"

        /**
         * Request code that links requireStoragePermission to the branch in
         * onRequestPermissionsResult.
         */
        private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1
    }
}
