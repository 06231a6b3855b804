/*
 * Drives the app's activities under Robolectric through keeping subtitles offline, browsing and
 * deleting the offline list, opening local files after the storage permission flow, the errors for
 * files that can't be opened, and exporting through the download manager. Each test starts with
 * AppRun.start() and ends with AppRun.finish(). The helpers wrap steps several tests share:
 * opening the film's details, tapping drawer items, confirming dialogs and keeping a subtitle
 * offline. The system does not answer permission requests here, so each test grants the permission
 * through the application's shadow and then passes the result to the activity itself.
 */
package de.cydevan.subtitleviewer

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.nbsp.materialfilepicker.ui.FilePickerActivity
import de.cydevan.subtitleviewer.presentation.ui.activity.MainActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.SubtitleableDetailActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.ViewSubtitlesActivity_
import de.cydevan.subtitleviewer.presentation.ui.fragment.OfflineSubtitlesFragment
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.StandIns
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineAndFilesTest {
    /**
     * The application Robolectric created for the test; repositories built on it here are checked
     * against what the activities stored.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppRun.start()

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Opens the details of film 1001 and waits until its play button is visible, so callers only
     * act on a screen that has finished loading.
     */
    private fun details(): SubtitleableDetailActivity_ {
        val details = AppRun.filmDetails(1001, "The Silent Harbor")
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        return details
    }

    /**
     * Resource id the offline button's current drawable was created from, which tells the download
     * icon (not kept) from the pin icon (kept).
     */
    private fun icon(details: SubtitleableDetailActivity_) = shadowOf(details.buttonOffline.drawable).createdFromResId

    /**
     * Taps the offline button and checks the state in between: the progress bar shows and the
     * button is gone while storing, then waits for the button to come back.
     */
    private fun keepOffline(details: SubtitleableDetailActivity_) {
        details.buttonOffline.performClick()
        assertEquals(View.VISIBLE, details.offlineProgressBar.visibility)
        assertEquals(View.GONE, details.buttonOffline.visibility)
        AppRun.waitUntil { details.buttonOffline.visibility == View.VISIBLE }
    }

    /**
     * Triggers the navigation menu item with that id as a tap would, without opening the drawer.
     */
    private fun drawerItem(main: MainActivity_, id: Int) = main.navigation.menu.performIdentifierAction(id, 0)

    /**
     * Confirms a dialog with its positive button, then calls AppRun.waitUntil with a condition
     * that is already true before the caller goes on.
     */
    private fun okButton(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.waitUntil { true }
    }

    @Test
    fun theOfflineButtonKeepsAndRemovesTheSubtitle() {
        // The film starts with the download icon, because nothing of it is kept offline yet.
        val details = details()
        assertEquals(R.drawable.ic_file_download_black_24dp, icon(details))
        keepOffline(details)
        assertEquals(R.drawable.ic_offline_pin_black_24dp, icon(details))
        // A separate repository on the application context sees the kept subtitle, so the keep was
        // stored and not only held by the activity.
        val repository = SubtitleRepositoryImpl(app)
        assertTrue(repository.hasOfflineSubtitles())

        // A second tap removes the kept copy; no progress state is checked for this, and the icon
        // is back straight after the click.
        details.buttonOffline.performClick()
        assertEquals(R.drawable.ic_file_download_black_24dp, icon(details))
        assertEquals(false, repository.hasOfflineSubtitles())
    }

    @Test
    fun theOfflineListOpensStoredCopiesWithoutNetworkAndDeletes() {
        val controller = AppRun.launch(MainActivity_::class.java)
        var main = controller.get()
        drawerItem(main, R.id.action_show_offline_subtitles)
        AppRun.waitUntil { true }
        var list = main.supportFragmentManager.findFragmentById(R.id.content) as OfflineSubtitlesFragment
        // With nothing kept yet, the offline list shows its empty text.
        assertEquals(View.VISIBLE, list.emptyText.visibility)

        // Keeps a subtitle from the details screen, then selects the offline list again so that it
        // is on screen before the recreate.
        keepOffline(details())
        drawerItem(main, R.id.action_show_offline_subtitles)
        // a rotation keeps the list on screen
        main = controller.recreate().get()
        AppRun.waitUntil { true }
        list = main.supportFragmentManager.findFragmentById(R.id.content) as OfflineSubtitlesFragment
        assertEquals(View.GONE, list.emptyText.visibility)
        // Each row shows the stored file name.
        assertEquals(listOf("The.Silent.Harbor.2001.srt"), AppRun.rows<View>(list.list).map { it.findViewById<android.widget.TextView>(R.id.name)!!.text.toString() })

        // With the OpenSubtitles server of StandIns stopped, the row still opens all six
        // subtitles, so the viewer reads the stored copy; the finally block restarts the server
        // even when an assertion fails.
        StandIns.openSubtitles.stop()
        try {
            AppRun.laidOutRow(list.list, 0).performClick()
            val viewer = AppRun.launch(ViewSubtitlesActivity_::class.java, shadowOf(main).nextStartedActivity).get()
            AppRun.waitUntil { viewer.adapter.itemCount == 6 }
            assertEquals("Is anyone up there?", viewer.adapter[1].content)
        } finally {
            StandIns.openSubtitles.start()
        }

        // The row's delete button removes the entry from both the list and the repository.
        AppRun.laidOutRow(list.list, 0).findViewById<View>(R.id.buttonDelete)!!.performClick()
        assertEquals(0, list.adapter.itemCount)
        assertEquals(false, SubtitleRepositoryImpl(app).hasOfflineSubtitles())
    }

    @Test
    fun aLocalFileOpensAfterTheExplanationThePermissionAndThePicker() {
        // Puts one subtitle file and one text file into the external Movies folder, so the picker
        // has a file to offer and one to leave out.
        val folder = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        File(StandIns.data, "subtitles/0100101/ger/The.Silent.Harbor.2001.German.srt").copyTo(File(folder, "harbor.srt"), true)
        File(folder, "notes.txt").writeText("not a subtitle")
        val main = AppRun.launch(MainActivity_::class.java).get()

        // The drawer item first shows an explanation, and only after OK is the permission
        // requested.
        drawerItem(main, R.id.action_open_local)
        okButton(AppRun.latestDialog() as AlertDialog)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Robolectric does not answer the request, so the test grants the permission and passes
        // the result to the activity as the system would.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // After the grant, the activity starts the file picker for a result, and the picker is
        // launched from that intent.
        val pick = shadowOf(main).nextStartedActivityForResult
        val picker = AppRun.launch(FilePickerActivity::class.java, pick.intent).get()
        val choices = picker.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        // Only harbor.srt is listed, so notes.txt is filtered out.
        assertEquals(listOf(File(folder, "harbor.srt").path), (0 until choices.adapter.count).map { choices.adapter.getItem(it) })
        choices.performItemClick(null, 0, 0)
        assertTrue(picker.isFinishing)
        // Hands the picker's result back to the main activity, which then starts the viewer on the
        // chosen file; the German file has four subtitles.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        val viewer = AppRun.launch(ViewSubtitlesActivity_::class.java, shadowOf(main).nextStartedActivity).get()
        AppRun.waitUntil { viewer.adapter.itemCount == 4 }
        assertEquals("Die Lampe ist seit drei Nächten dunkel.", viewer.adapter[2].content)
    }

    @Test
    fun aPermanentlyDeniedPermissionIsExplainedAndNotAskedFor() {
        val main = AppRun.launch(MainActivity_::class.java).get()
        // The first attempt explains and asks, and the request is left unanswered.
        drawerItem(main, R.id.action_open_local)
        okButton(AppRun.latestDialog() as AlertDialog)
        val asked = shadowOf(main).lastRequestedPermission

        // A second attempt shows the denied-for-good explanation instead of asking again.
        drawerItem(main, R.id.action_open_local)
        val dialog = AppRun.latestDialog() as AlertDialog
        assertTrue(AppRun.dialogMessage(dialog).endsWith("The permission was denied for good: allow it in the system settings."))
        okButton(dialog)
        // The same request object is still the last one, so no second request was made.
        assertTrue(asked === shadowOf(main).lastRequestedPermission)
    }

    /** Opens the viewer on a file, as the picker's answer does, and answers its error dialog. */
    private fun openFile(path: String): Pair<ViewSubtitlesActivity_, AlertDialog> {
        // Builds the viewer's intent with only a file path, launches it and waits until a dialog
        // is showing.
        val viewer = AppRun.launch(ViewSubtitlesActivity_::class.java, ViewSubtitlesActivity_.intent(app).subtitleFilePath(path).get()).get()
        AppRun.waitUntil { AppRun.latestDialog()?.isShowing == true }
        return viewer to AppRun.latestDialog() as AlertDialog
    }

    @Test
    fun localFilesThatCantBeOpenedSayWhy() {
        val folder = app.getDir("files", Context.MODE_PRIVATE)
        // A path that does not exist.
        assertEquals("File not found", AppRun.dialogMessage(openFile(File(folder, "gone.srt").path).second))

        // Valid SRT content in a .txt file is still rejected, so the format is judged by the
        // file's extension, not by its content.
        val text = File(folder, "notes.txt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n") }
        assertEquals("Error: Format TXT is currently not supported.", AppRun.dialogMessage(openFile(text.path).second))

        // A .srt file whose time line can't be parsed.
        val broken = File(folder, "broken.srt").apply { writeText("1\nsoon --> later\nHi\n") }
        val (viewer, dialog) = openFile(broken.path)
        assertEquals("The subtitle file could not be read. Error: The content of the file could not be parsed.", AppRun.dialogMessage(dialog))
        // Confirming the parse error closes the viewer.
        okButton(dialog)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun exportAsksForWritingThenDownloadsTheFile() {
        val details = details()
        // Export first shows an explanation; OK leads to a request for the writing permission.
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_export))
        okButton(AppRun.latestDialog() as AlertDialog)
        val request = shadowOf(details).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // After the grant, exactly one download is queued. It is titled with the film, described
        // with the file name, fetched from a local server address and saved under
        // Downloads/subtitleviewer.
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        val download = shadowOf(downloads.getRequest(0))
        assertEquals("The Silent Harbor", download.title.toString())
        assertEquals("The.Silent.Harbor.2001.srt", download.description.toString())
        assertTrue(download.uri.toString().matches(Regex("http://127.0.0.1:\\d+/download/\\d+")))
        assertTrue(download.destination.path!!.endsWith("/${Environment.DIRECTORY_DOWNLOADS}/subtitleviewer/The.Silent.Harbor.2001.srt"))
    }

    @Test
    fun onceExplainedExportDownloadsOrSaysThePermissionIsDenied() {
        // Marks the writing permission's explanation as already confirmed, so export skips the
        // first explanation.
        SettingsRepositoryImpl(app).setPermissionInfoConfirmed(SettingsRepository.Permission.WriteStorage)
        val details = details()
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_export))
        val dialog = AppRun.latestDialog() as AlertDialog
        // Without the permission, export now shows the denied-for-good message and requests
        // nothing.
        assertTrue(AppRun.dialogMessage(dialog).endsWith("The permission was denied for good: allow it in the system settings."))
        okButton(dialog)
        assertEquals(null, shadowOf(details).lastRequestedPermission)

        // Once the permission is granted, export queues the download at once and shows no new
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_export))
        assertEquals(1, shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
        assertTrue(dialog === AppRun.latestDialog())
    }
}
