/*
 * Starts the main activity under Robolectric and checks its first screen, then the search
 * fragment's suggestions. Typing only asks for suggestions after the input has paused for a
 * second. The helpers therefore set the text and move the clock on by 1000 ms, and the tests wait
 * until the adapter reaches the expected count before reading its rows.
 */
package de.cydevan.subtitleviewer

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.core.view.GravityCompat
import androidx.preference.PreferenceManager
import de.cydevan.subtitleviewer.presentation.ui.activity.MainActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.SearchFragment
import de.cydevan.subtitleviewer.presentation.ui.activity.SearchFragment_
import de.cydevan.subtitleviewer.presentation.ui.item.SuggestionItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class StartAndSearchTest {

    @Before
    fun setUp() = AppRun.start()

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Launches the main activity and returns it together with the fragment in its content area,
     * which is the search fragment at start.
     */
    private fun startSearch(): Pair<MainActivity_, SearchFragment> {
        val activity = AppRun.launch(MainActivity_::class.java).get()
        AppRun.waitUntil { true }
        return activity to activity.supportFragmentManager.findFragmentById(R.id.content) as SearchFragment
    }

    /**
     * Sets the query and moves the clock past the one-second pause, so the query is handled as if
     * typing had stopped.
     */
    private fun type(search: SearchFragment, query: String) {
        search.searchInput.setText(query)
        AppRun.advance(1000)
    }

    private fun titles(search: SearchFragment) = AppRun.rows<SuggestionItemView>(search.suggestionList).map { it.title.text.toString() }

    @Test
    fun startShowsSearchWithDrawerAndAds() {
        val (activity, search) = startSearch()
        val app = RuntimeEnvironment.getApplication()

        assertTrue(search is SearchFragment_)
        // Start leaves the smooth-scroll preference switched on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.preference_smooth_scroll_key), false))
        assertEquals(View.VISIBLE, activity.adView.visibility)
        assertEquals("Advertisement", activity.adView.text.toString())
        assertEquals(6, activity.navigation.menu.size())
        // The remove-ads item is visible while ads are shown.
        assertTrue(activity.navigation.menu.findItem(R.id.action_remove_ads).isVisible)

        (0 until search.toolbar.childCount).map { search.toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The drawer slides in frame by frame.
        repeat(60) { AppRun.advance(16); activity.drawer.computeScroll() }
        // After 60 steps of 16 ms, close to a second, the drawer is fully open.
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun typingBringsSuggestionsAfterThePause() {
        val (_, search) = startSearch()

        // nothing is asked before the input has paused for a second
        search.searchInput.setText("harbor")
        // At 999 ms the pause is one millisecond short. The real sleep gives any request time to
        // answer, and advancing by 0 runs what was posted, so the count of 0 shows that nothing
        // was asked.
        AppRun.advance(999)
        Thread.sleep(300)
        AppRun.advance(0)
        assertEquals(0, search.suggestionAdapter.itemCount)
        // The last millisecond completes the pause, and the two matching titles arrive.
        AppRun.advance(1)
        AppRun.waitUntil { search.suggestionAdapter.itemCount == 2 }
        assertEquals(listOf("Harbor Lights (2011)", "The Silent Harbor (2001)"), titles(search))

        // Emptying the adapter first keeps the next wait from passing on the old harbor results.
        search.suggestionAdapter.clear()
        type(search, "quill")
        AppRun.waitUntil { search.suggestionAdapter.itemCount == 2 }
        // "quill" appears in neither title, yet the search still finds two films.
        assertEquals(listOf("The Silent Harbor (2001)", "Lighthouse Keepers (2015)"), titles(search))
    }

    @Test
    fun goForcesAShortQueryAndMissesAndErrorsShow() {
        val (_, search) = startSearch()

        // Two letters bring no suggestions after the pause, but the Go action sends the query
        // anyway.
        type(search, "ha")
        assertEquals(0, search.suggestionAdapter.itemCount)
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppRun.advance(1000)
        AppRun.waitUntil { search.suggestionAdapter.itemCount == 2 }

        type(search, "zzzz")
        AppRun.waitUntil { search.noResults.visibility == View.VISIBLE }
        assertEquals("No results for \"zzzz\"", search.noResults.text.toString())

        // The TMDb server of StandIns answers with status 500, and that status's reason phrase is
        // shown in an error dialog.
        StandIns.tmdb.failWithStatus = 500
        type(search, "lighthouse")
        AppRun.waitUntil { AppRun.latestDialog()?.isShowing == true }
        assertEquals("Internal Server Error", AppRun.dialogMessage(AppRun.latestDialog()))
    }
}
