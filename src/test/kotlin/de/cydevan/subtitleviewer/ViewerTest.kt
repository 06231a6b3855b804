/*
 * Plays a subtitle in the viewer activity under Robolectric and checks timing, speed, scrolling,
 * the viewer's own settings, speech with automatic pausing, search in the list and copying. Each
 * test reaches the viewer from the film's details through the play button, and AppRun.advance
 * moves the clock so that subtitles become active at their times. A row's role is read from its
 * text color: white marks the active subtitle, grey the earlier ones and black the ones still to
 * come.
 */
package de.cydevan.subtitleviewer

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.PowerManager
import android.os.SystemClock
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import de.cydevan.subtitleviewer.presentation.ui.activity.ViewSubtitlesActivity_
import de.cydevan.subtitleviewer.presentation.ui.item.SubItemView
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Text color of the active subtitle.
     */
    private val white = Color.WHITE
    /**
     * Text color of subtitles already passed.
     */
    private val grey = Color.parseColor("#9E9E9E")
    /**
     * Text color of coming subtitles while they are not meant to be seen.
     */
    private val hidden = Color.BLACK

    @Before
    fun setUp() = AppRun.start()

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Writes a boolean into the default preferences under the string resource's value as key.
     */
    private fun setting(key: Int, value: Boolean) =
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit()

    /** Opens The Silent Harbor's details and plays its subtitle (English unless set) from the play button. */
    private fun openViewer(rows: Int = 6): ActivityController<ViewSubtitlesActivity_> {
        // rows is the number of subtitles in the file: six for the English one, four for the
        // German one.
        val details = AppRun.filmDetails(1001, "The Silent Harbor")
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        details.playButton.performClick()
        val controller = AppRun.launch(ViewSubtitlesActivity_::class.java, shadowOf(details).nextStartedActivity)
        // Waits until the adapter holds all rows, so the subtitle has been fetched and parsed.
        AppRun.waitUntil { controller.get().adapter.itemCount == rows }
        return controller
    }

    private fun colors(viewer: ViewSubtitlesActivity_) = AppRun.rows<SubItemView>(viewer.list).map { it.content.currentTextColor }

    /**
     * Index of the first white row, or -1 when no row is active.
     */
    private fun active(viewer: ViewSubtitlesActivity_) = colors(viewer).indexOf(white)

    @Test
    fun playingDownloadsParsesAndFollowsTheTimes() {
        val viewer = openViewer().get()
        assertEquals("Is anyone up there?", viewer.adapter[1].content)
        // Line breaks stay as <br> in the adapter's content.
        assertEquals("The lamp has been dark<br>for three nights.", viewer.adapter[2].content)

        viewer.buttonPlayPause.performClick()
        // Play starts on row 0; row 1 is active at 1000 ms and row 2 at 3000 ms.
        assertEquals(0, active(viewer))
        AppRun.advance(1000)
        assertEquals(1, active(viewer))
        AppRun.advance(2000)
        assertEquals(2, active(viewer))

        // the controls hide by themselves while playing
        AppRun.advance(2500)
        assertEquals(View.INVISIBLE, viewer.controls.visibility)
        assertEquals(3, active(viewer))

        viewer.buttonPlayPause.performClick()
        // Pausing leaves no row active, and moving the clock on changes nothing; next and previous
        // then step one row from row 3.
        assertEquals(-1, active(viewer))
        AppRun.advance(5000)
        viewer.findViewById<View>(R.id.buttonNext)!!.performClick()
        assertEquals(4, active(viewer))
        viewer.findViewById<View>(R.id.buttonPrevious)!!.performClick()
        assertEquals(3, active(viewer))

        // a tap on a sub plays from it; its next sub comes 500 ms early, for the reaction time
        viewer.showControls(false)
        AppRun.laidOutRow(viewer.list, 2).performClick()
        // Row 2 becomes active at once, and row 3 follows exactly 1500 ms later.
        assertEquals(2, active(viewer))
        AppRun.advance(1499)
        assertEquals(2, active(viewer))
        AppRun.advance(1)
        assertEquals(3, active(viewer))
    }

    @Test
    fun speedIsOfferedKeptAndChangesTheTiming() {
        val viewer = openViewer().get()
        viewer.findViewById<View>(R.id.buttonSpeed)!!.performClick()
        val dialog = AppRun.latestDialog() as AlertDialog
        assertEquals(listOf("Slower (25 to 23.976 fps)", "Normal", "Faster (23.976 to 25 fps)"),
                AppRun.dialogItems(dialog))
        // Normal is checked by default, and picking index 2 chooses Faster.
        assertEquals(1, dialog.listView.checkedItemPosition)
        dialog.listView.performItemClick(null, 2, 0)

        viewer.buttonPlayPause.performClick()
        // At Faster, row 1's start at 1000 ms comes after 1000 × 23.976 / 25 ≈ 959 ms, so row 0 is
        // still active at 958 ms and row 1 at 959 ms.
        AppRun.advance(958)
        assertEquals(0, active(viewer))
        AppRun.advance(1)
        assertEquals(1, active(viewer))

        // A second viewer on the same subtitle keeps Faster: row 1 is active at 959 ms, and the
        // dialog has Faster checked.
        val again = openViewer().get()
        again.buttonPlayPause.performClick()
        AppRun.advance(959)
        assertEquals(1, active(again))
        again.findViewById<View>(R.id.buttonSpeed)!!.performClick()
        assertEquals(2, (AppRun.latestDialog() as AlertDialog).listView.checkedItemPosition)
    }

    @Test
    fun aSpeedCanBePickedBeforeTheSubtitleArrives() {
        val details = AppRun.filmDetails(1001, "The Silent Harbor")
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        // the subtitle can't arrive while its server is down
        StandIns.openSubtitles.stop()
        try {
            details.playButton.performClick()
            // The viewer opens with no rows; the speed dialog still checks Normal and closes once
            // Faster is picked.
            val viewer = AppRun.launch(ViewSubtitlesActivity_::class.java, shadowOf(details).nextStartedActivity).get()
            viewer.findViewById<View>(R.id.buttonSpeed)!!.performClick()
            val dialog = AppRun.latestDialog() as AlertDialog
            assertEquals(1, dialog.listView.checkedItemPosition)
            dialog.listView.performItemClick(null, 2, 0)
            assertFalse(dialog.isShowing)
        } finally {
            StandIns.openSubtitles.start()
        }
    }

    @Test
    fun scrollingAwayShowsReCenterAndTheBubbleShowsTheTime() {
        val viewer = openViewer().get()
        viewer.buttonPlayPause.performClick()
        AppRun.advance(1000)
        // Calls the viewer's scroll handler directly, as a drag would.
        viewer.onScrollStateChange(RecyclerView.SCROLL_STATE_DRAGGING)
        assertEquals(View.VISIBLE, viewer.buttonReCenter.visibility)
        // scrolled away, every sub shows
        assertFalse(colors(viewer).contains(hidden))

        // Re-centering hides the button after 500 ms and returns to the active row 1.
        viewer.buttonReCenter.performClick()
        AppRun.advance(500)
        assertEquals(View.GONE, viewer.buttonReCenter.visibility)
        assertEquals(1, active(viewer))

        val scroller = viewer.scroller
        val time = SystemClock.uptimeMillis()
        // A move on the scroller's right edge, half way down, fills the bubble with a time.
        scroller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, scroller.width - 1f, scroller.height / 2f, 0))
        assertEquals("00:00:05", scroller.findViewById<TextView>(R.id.bubble_text)!!.text.toString())
    }

    @Test
    fun viewerSettingsBrightnessFontAdvancedControlsAndShownSubs() {
        val viewer = openViewer().get()
        viewer.buttonToggleAdvancedControls.performClick()
        assertEquals(View.VISIBLE, viewer.advancedControls.visibility)

        // Ten steps down reach the lowest brightness, where the darkener's alpha is 0.9 and the
        // decrease button is disabled; one step up then stores 0.2.
        repeat(10) { viewer.buttonDecreaseBrightness.performClick() }
        assertFalse(viewer.buttonDecreaseBrightness.isEnabled)
        assertEquals(0.9f, viewer.darkener.alpha, 0.001f)
        viewer.buttonIncreaseBrightness.performClick()
        assertTrue(viewer.buttonDecreaseBrightness.isEnabled)
        assertEquals(0.2f, SettingsRepositoryImpl(app).brightness, 0.001f)
        // Ten steps up from there reach the top and disable the increase button.
        repeat(10) { viewer.buttonIncreaseBrightness.performClick() }
        assertFalse(viewer.buttonIncreaseBrightness.isEnabled)

        // The font size moves from 12 by one per tap; the value is stored in settings and passed
        // to the rows.
        viewer.findViewById<View>(R.id.buttonIncreaseFontSize)!!.performClick()
        assertEquals(13, SettingsRepositoryImpl(app).fontSize)
        assertEquals(13, viewer.adapter[1].fontSize)
        viewer.buttonDecreaseFontSize.performClick()
        assertEquals(12, SettingsRepositoryImpl(app).fontSize)

        viewer.buttonToggleAdvancedControls.performClick()
        assertEquals(View.GONE, viewer.advancedControls.visibility)

        // while playing, previous subs show and coming ones don't, as the settings say by default
        viewer.buttonPlayPause.performClick()
        AppRun.advance(3000)
        // At 3000 ms row 2 plays, rows 0 and 1 are grey, and rows 3 to 5 are black.
        assertEquals(listOf(grey, grey, white, hidden, hidden, hidden), colors(viewer))
    }

    @Test
    fun screenOffPausesAndSpeechReadsEachSub() {
        // Both settings are on before the viewer opens.
        setting(R.string.preference_automatic_pausing_key, true)
        setting(R.string.preference_tts_key, true)
        // German: its OpenSubtitles code "ger" is not Java's "deu"
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_language_key), "German").commit()
        // Robolectric's speech engine has to report German as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN)
        val controller = openViewer(4)
        val viewer = controller.get()

        // the engine reports that it is ready
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        viewer.buttonPlayPause.performClick()
        AppRun.advance(1000)
        // At 1000 ms row 1 is spoken in German, with the engine set to language "de".
        assertEquals("Ist da oben jemand?", speech.lastSpokenText)
        assertEquals("de", speech.currentLanguage?.language)

        // With the screen reported off, pausing the activity stops playback, so after five more
        // seconds no row is active.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).turnScreenOn(false)
        controller.pause()
        AppRun.advance(5000)
        assertEquals(-1, active(viewer))
    }

    @Test
    fun searchFindsSubsInAnyCaseAndWraps() {
        val viewer = openViewer().get()
        viewer.buttonSearch.performClick()
        assertEquals(View.VISIBLE, viewer.searchText.visibility)

        // "there", "The lamp", "Then", "the last"
        viewer.searchText.setText("THE")
        // Matching ignores case, and the first match is selected at once.
        assertEquals("1 of 4", viewer.searchResultCountText.text.toString())
        viewer.nextSearchResult.performClick()
        viewer.nextSearchResult.performClick()
        viewer.nextSearchResult.performClick()
        assertEquals("4 of 4", viewer.searchResultCountText.text.toString())
        // Next from the last match wraps to the first, and previous from the first wraps to the
        // last.
        viewer.nextSearchResult.performClick()
        assertEquals("1 of 4", viewer.searchResultCountText.text.toString())
        viewer.previousSearchResult.performClick()
        assertEquals("4 of 4", viewer.searchResultCountText.text.toString())

        viewer.searchText.setText("zzz")
        // With no match, both numbers are 0.
        assertEquals("0 of 0", viewer.searchResultCountText.text.toString())

        // Closing the search hides the field and the count, and empties the text.
        viewer.buttonSearch.performClick()
        assertEquals(View.GONE, viewer.searchText.visibility)
        assertEquals("", viewer.searchText.text.toString())
        assertEquals(View.GONE, viewer.searchResultCountText.visibility)
    }

    @Test
    fun longPressCopiesTheSub() {
        val viewer = openViewer().get()
        // A long press on row 2 copies its text with <br> turned into a line break, vibrates and
        // shows a toast.
        AppRun.laidOutRow(viewer.list, 2).performLongClick()

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("The lamp has been dark\nfor three nights.", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
    }
}
