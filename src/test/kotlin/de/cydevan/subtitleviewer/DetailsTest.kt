/*
 * Robolectric tests that reach the details screens the way a user does: type a search on
 * MainActivity_, tap a suggestion, then launch the intent that tap started. They cover a film's
 * details and its subtitle list, the snackbar shown when no subtitle or season is found, and a
 * series' seasons and episodes down to one episode's subtitles. They also check that the chosen
 * subtitle is kept for its title. The data comes from the servers that AppRun.start starts, so
 * titles, years, ratings and file names are asserted exactly as those servers send them.
 */
package de.cydevan.subtitleviewer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import de.cydevan.subtitleviewer.presentation.ui.activity.MainActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.SearchFragment
import de.cydevan.subtitleviewer.presentation.ui.activity.SeasonDetailActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.SeriesDetailActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.SubtitleableDetailActivity_
import de.cydevan.subtitleviewer.presentation.ui.item.EpisodeItemView
import de.cydevan.subtitleviewer.presentation.ui.item.SuggestionItemView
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
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    @Before
    fun setUp() = AppRun.start()

    @After
    fun tearDown() = AppRun.finish()

    /** Searches from the launcher activity and taps the suggestion with that title. */
    private fun openFromSearch(query: String, title: String): Intent {
        val main = AppRun.launch(MainActivity_::class.java).get()
        val search = main.supportFragmentManager.findFragmentById(R.id.content) as SearchFragment
        search.searchInput.setText(query)
        // advance moves the main looper's clock by one second, letting delayed work posted by the
        // typing run before the test waits for suggestions.
        AppRun.advance(1000)
        AppRun.waitUntil { search.suggestionAdapter.itemCount > 0 }
        // Rows are bound fresh from the adapter only to read their titles. The first row whose
        // title starts with the wanted one is then laid out and tapped.
        val titles = AppRun.rows<SuggestionItemView>(search.suggestionList).map { it.title.text.toString() }
        AppRun.laidOutRow(search.suggestionList, titles.indexOfFirst { it.startsWith(title) }).performClick()
        // Under Robolectric the tap only records the started intent. The caller launches the
        // activity itself from this intent.
        return shadowOf(main).nextStartedActivity
    }

    private fun <T : Activity> launch(activityClass: Class<T>, intent: Intent) = AppRun.launch(activityClass, intent).get()

    private fun snackbarText(activity: Activity): String? {
        // Searches the view tree depth-first from the decor view and returns the first snackbar
        // text view, or null while no snackbar is showing.
        fun find(view: View): TextView? = when {
            view.id == com.google.android.material.R.id.snackbar_text -> view as TextView
            view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(activity.window.decorView)?.text?.toString()
    }

    private fun openDetails(query: String, title: String): SubtitleableDetailActivity_ {
        val intent = openFromSearch(query, title)
        // The suggestion must open the subtitle details screen rather than the series screen.
        assertEquals(SubtitleableDetailActivity_::class.java.name, intent.component!!.className)
        return launch(SubtitleableDetailActivity_::class.java, intent)
    }

    private fun chooseSubtitleDialog(details: SubtitleableDetailActivity_): AlertDialog {
        // The manual-choice menu item is fired directly, and the dialog it opens is then the
        // latest dialog.
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_choose_subtitle_manually))
        return AppRun.latestDialog() as AlertDialog
    }

    @Test
    fun filmDetailsSelectTheSingleCdSubtitle() {
        // Launched with visible = false, so the screen has no menu yet while the subtitles load.
        val controller = AppRun.launch(SubtitleableDetailActivity_::class.java, openFromSearch("silent", "The Silent Harbor"), visible = false)
        val details = controller.get()
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        // the subtitles arrived before the menu is created, and it offers them all the same
        controller.visible()
        AppRun.waitUntil { true }
        assertTrue(details.toolbar.menu.findItem(R.id.action_choose_subtitle_manually).isVisible)
        assertTrue(details.toolbar.menu.findItem(R.id.action_export).isVisible)

        assertEquals("The Silent Harbor", details.title.text.toString())
        assertEquals("2001", details.year.text.toString())
        assertEquals("7.4/10", details.rating.text.toString())
        assertEquals(View.GONE, details.runtime.visibility)
        val dialog = chooseSubtitleDialog(details)
        assertEquals(listOf("The.Silent.Harbor.2001.CD1.srt", "The.Silent.Harbor.2001.CD2.srt", "The.Silent.Harbor.2001.srt"), AppRun.dialogItems(dialog))
        // Index 2 is preselected: it is the entry without a CD part, chosen over CD1 and CD2.
        assertEquals(2, dialog.listView.checkedItemPosition)
    }

    @Test
    fun noSubtitleInTheLanguageOrFormatShowsTheSnackbar() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // The language is stored before the screen opens, because the details screen searches with
        // the stored language.
        preferences.edit().putString(app.getString(R.string.preference_language_key), "German").commit()
        val german = openDetails("lights", "Harbor Lights")
        AppRun.waitUntil { snackbarText(german) != null }
        assertEquals("No German subtitles found for Harbor Lights", snackbarText(german))
        // When nothing is found, both the play button and the manual-choice item stay hidden.
        assertEquals(View.GONE, german.playButton.visibility)
        assertFalse(german.toolbar.menu.findItem(R.id.action_choose_subtitle_manually).isVisible)

        // With the language set back to English, a second title also finds nothing and shows the
        // same message naming English.
        preferences.edit().putString(app.getString(R.string.preference_language_key), "English").commit()
        val otherFormat = openDetails("paper", "Paper Moon Express")
        AppRun.waitUntil { snackbarText(otherFormat) != null }
        assertEquals("No English subtitles found for Paper Moon Express", snackbarText(otherFormat))
    }

    @Test
    fun seriesSeasonsEpisodesAndTheEpisodesSubtitles() {
        val series = launch(SeriesDetailActivity_::class.java, openFromSearch("lighthouse", "Lighthouse Keepers"))
        // Seasons arrive asynchronously, and the season list only becomes visible once they are
        // in.
        AppRun.waitUntil { series.seasonList.visibility == View.VISIBLE }
        assertEquals(listOf("1", "2"), (0 until series.gridView.adapter.count).map { series.gridView.adapter.getItem(it) })

        // The first grid cell is clicked with a freshly built view. The season screen is then
        // launched from the intent that click started.
        series.gridView.performItemClick(series.gridView.adapter.getView(0, null, series.gridView), 0, 0)
        val seasonIntent = shadowOf(series).nextStartedActivity
        val season = launch(SeasonDetailActivity_::class.java, seasonIntent)
        AppRun.waitUntil { season.adapter.itemCount == 2 }
        assertEquals("Lighthouse Keepers", season.toolbar.title.toString())
        assertEquals("Season 1", season.toolbar.subtitle.toString())
        // Each row title is the episode number and the episode name, joined by a period and a
        // space.
        assertEquals(listOf("1. The Lamp", "2. Fog Signal"), AppRun.rows<EpisodeItemView>(season.list).map { it.title.text.toString() })

        val row = AppRun.laidOutRow(season.list, 0) as EpisodeItemView
        // The expanded state is kept outside the row view. Rows bound afresh show the plot after
        // the first click and hide it again after the second.
        row.buttonExpand.performClick()
        val expanded = AppRun.rows<EpisodeItemView>(season.list)[0]
        assertEquals(View.VISIBLE, expanded.plot.visibility)
        assertEquals("Ada arrives at Grey Point and finds the lamp dark.", expanded.plot.text.toString())
        row.buttonExpand.performClick()
        assertEquals(View.GONE, AppRun.rows<EpisodeItemView>(season.list)[0].plot.visibility)

        // Tapping the row opens the episode in the same details activity used for films, titled
        // with the episode's name.
        row.root.performClick()
        val episode = launch(SubtitleableDetailActivity_::class.java, shadowOf(season).nextStartedActivity)
        assertEquals("The Lamp", episode.title.text.toString())
        AppRun.waitUntil { episode.playButton.visibility == View.VISIBLE }
        // Only the file for season 1, episode 1 is offered for this episode.
        assertEquals(listOf("Lighthouse.Keepers.S01E01.srt"), AppRun.dialogItems(chooseSubtitleDialog(episode)))
    }

    @Test
    fun aSeriesWithoutSeasonsShowsTheSnackbar() {
        val series = launch(SeriesDetailActivity_::class.java, openFromSearch("empty", "Empty Shore"))
        AppRun.waitUntil { snackbarText(series) != null }
        assertEquals("No seasons found for Empty Shore", snackbarText(series))
    }

    @Test
    fun theChosenSubtitleIsKeptForThatTitle() {
        val details = openDetails("silent", "The Silent Harbor")
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        val dialog = chooseSubtitleDialog(details)
        // Picking the first file stores it for this title. Reopening the same title then
        // preselects index 0 instead of the default 2.
        dialog.listView.performItemClick(null, 0, 0)

        val again = openDetails("silent", "The Silent Harbor")
        AppRun.waitUntil { again.playButton.visibility == View.VISIBLE }
        assertEquals(0, chooseSubtitleDialog(again).listView.checkedItemPosition)
    }
}
