/*
 * Checks the rules below the screens. These are what the settings repository keeps and for how
 * long, how the subtitle repository reports missing ids and broken stored entries, how the
 * OpenSubtitles service copes with expired sessions and refused logins, that a cancelled
 * suggestion search stays silent, the analytics length limit, and the order of steps for opening a
 * local file. Repositories are built directly on the application context. Their answers arrive
 * through callbacks, which the tests record in local variables or the reported field and wait for
 * with AppRun.waitUntil.
 */
package de.cydevan.subtitleviewer

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Movie
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.network.clients.OpenSubtitlesClient
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.Subtitle as FoundSubtitle
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.SubtitleFile
import de.cydevan.subtitleviewer.network.services.OpenSubtitlesService
import de.cydevan.subtitleviewer.presentation.presenters.MainPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.MainPresenterImpl
import de.cydevan.subtitleviewer.storage.MovieAndSeriesRepositoryImpl
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.StandIns
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StorageRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new SettingsRepositoryImpl; values seen across uses therefore
     * come from storage, not from one object's memory.
     */
    private val settings get() = SettingsRepositoryImpl(app)

    @Before
    fun setUp() = AppRun.start()

    @Test
    fun theChosenSubtitleIsKeptForOneTitleOnly() {
        // The index 2 stored for movie 1001 reads back, and an episode with id 1002 has none.
        // Storing an index for movie 1002 then drops the one kept for movie 1001.
        val first = Movie(null, 1001, "A", "", "", "", null, null, null)
        settings.setSelectedSubtitleIndex(first, 2)
        assertEquals(2, settings.getSelectedSubtitleIndex(first))
        assertNull(settings.getSelectedSubtitleIndex(Episode(1001 + 1, "B", "", "", "", null, 1, 1)))
        settings.setSelectedSubtitleIndex(Movie(null, 1002, "B", "", "", "", null, null, null), 0)
        assertNull(settings.getSelectedSubtitleIndex(first))
    }

    @Test
    fun theSpeedIsKeptForTheLastSubtitleOnly() {
        settings.setCurrentSpeed("1", SettingsRepository.Speed.Faster)
        assertEquals(SettingsRepository.Speed.Faster, settings.getCurrentSpeed("1"))
        // Setting a speed for subtitle "2" resets subtitle "1" to Normal.
        settings.setCurrentSpeed("2", SettingsRepository.Speed.Slower)
        assertEquals(SettingsRepository.Speed.Normal, settings.getCurrentSpeed("1"))
        assertEquals(SettingsRepository.Speed.Slower, settings.getCurrentSpeed("2"))
    }

    @Test
    fun adsShowUntilTheyAreRemovedAndAgainAfterwards() {
        assertTrue(settings.shouldShowAds)
        // A date one minute ahead hides ads, and a date one millisecond in the past shows them
        // again.
        settings.setAdsRemovedUntilDate(Date(System.currentTimeMillis() + 60_000))
        assertFalse(settings.shouldShowAds)
        settings.setAdsRemovedUntilDate(Date(System.currentTimeMillis() - 1))
        assertTrue(settings.shouldShowAds)
    }

    @Test
    fun theLanguageFollowsTheSystemUntilOneIsChosen() {
        val system = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // The first read takes German from the system locale and keeps it.
            assertEquals("German", settings.language.name)
            // kept: the system's language no longer decides
            Locale.setDefault(Locale.FRANCE)
            assertEquals("German", settings.language.name)

            // Clears the default preferences file (package name plus "_preferences", as
            // PreferenceManager names it), which removes the kept choice. With a locale that
            // matches no language, the default Language object itself is returned.
            app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit().clear().commit()
            Locale.setDefault(Locale("xx"))
            assertTrue(settings.language === Language.getDefault())
        } finally {
            Locale.setDefault(system)
        }
    }

    /**
     * Last answer given to a callback; subtitleListError resets it, and the callbacks in both
     * tests set it.
     */
    private var reported: String? = null

    /**
     * Asks for the subtitle list in the default language and waits until either callback answers,
     * returning "found n" on success or the error text.
     */
    private fun subtitleListError(subtitleable: de.cydevan.subtitleviewer.domain.model.Subtitleable): String? {
        reported = null
        SubtitleRepositoryImpl(app).getSubtitleList(subtitleable, Language.getDefault(), object : SubtitleRepository.GetSubtitleListCallback {
            override fun onSubtitlesRetrieved(subtitles: List<Subtitle>) { reported = "found ${subtitles.size}" }
            override fun onError(error: String) { reported = error }
        })
        AppRun.waitUntil { reported != null }
        return reported
    }

    @Test
    fun withoutAnImdbIdThereIsNoSubtitleSearch() {
        // Film 999 and series 998 get no IMDB id, so the search stops before it starts; for an
        // episode, the message names its series.
        assertEquals("Could not get IMDB ID for Lost Film", subtitleListError(Movie(null, 999, "Lost Film", "", "", "", null, null, null)))
        val episode = Episode(4001, "The Lamp", "", "", "", null, 1, 1).apply { series = Series(null, 998, "Lost Series", "", "", "", null, null, null) }
        assertEquals("Could not get IMDB ID for Lost Series", subtitleListError(episode))
    }

    @Test
    fun theOfflineStoreReportsABrokenEntry() {
        val repository = SubtitleRepositoryImpl(app)
        // Writes an entry that is not JSON straight into the "subtitles" preferences under id 9.
        app.getSharedPreferences("subtitles", Context.MODE_PRIVATE).edit().putString("9", "{not json").commit()
        // Presence is reported from the key alone, before anything is parsed.
        assertTrue(repository.hasOfflineSubtitle("9"))
        repository.getOfflineSubtitle("9", object : SubtitleRepository.GetOfflineSubtitleCallback {
            override fun onSuccess(subtitle: Subtitle) {}
            override fun onError(error: String) { reported = error }
        })
        // Read without waiting, so the error arrives before getOfflineSubtitle returns.
        assertEquals("Cannot deserialize subtitle.", reported)
        repository.getOfflineSubtitles(object : SubtitleRepository.GetOfflineSubtitlesCallback {
            override fun onSuccess(subtitles: List<Subtitle>) {}
            override fun onError(error: String) { reported = error }
        })
        // One broken entry makes the whole list fail, not just its own item.
        assertEquals("Cannot deserialize subtitles.", reported)
        // Deleting still works on the broken entry, and afterwards nothing is kept.
        repository.deleteOfflineSubtitle("9")
        assertFalse(repository.hasOfflineSubtitles())
    }

    @Test
    fun anExpiredSessionLogsInAgainARefusedLoginEndsAndAnUnknownFileFails() {
        val service = OpenSubtitlesClient.service()
        /** The subtitles found, or the failure's message. */
        fun search(): Any {
            var answer: Any? = null
            // Searches with the language code ger for IMDB id tt0100101 and waits for whichever
            // callback answers.
            service.getSubtitles("tt0100101", listOf("ger"), 10, object : OpenSubtitlesService.Callback<List<FoundSubtitle>> {
                override fun onSuccess(response: List<FoundSubtitle>) { answer = response }
                override fun onFailure(errorMessage: String) { answer = errorMessage }
            })
            AppRun.waitUntil { answer != null }
            return answer!!
        }
        @Suppress("UNCHECKED_CAST")
        val found = search() as List<FoundSubtitle>
        assertEquals(listOf("The.Silent.Harbor.2001.German.srt"), found.map { it.fileName })
        // the film's video is larger than an Int holds
        assertEquals(4294967296L, found.single().sizeInBytes)
        // After the sessions expire the next search still succeeds, so the service logs in again
        // and repeats the call; the result also carries the file's CP1252 encoding.
        StandIns.openSubtitles.expireSessions()
        @Suppress("UNCHECKED_CAST")
        assertEquals("CP1252", (search() as List<FoundSubtitle>).single().encoding)

        // a login that is refused every time is given up after the retries
        StandIns.openSubtitles.expireSessions()
        // With every login refused, the search ends with the connection message.
        StandIns.openSubtitles.refuseLogins = true
        assertEquals("Cannot connect to OpenSubtitles server. Please try again.", search())
        StandIns.openSubtitles.refuseLogins = false

        var failure: String? = null
        // The unknown file id "999" fails with the malformed-response message.
        service.download("999", "UTF-8", object : OpenSubtitlesService.Callback<SubtitleFile> {
            override fun onSuccess(response: SubtitleFile) {}
            override fun onFailure(errorMessage: String) { failure = errorMessage }
        })
        AppRun.waitUntil { failure != null }
        assertEquals("OpenSubtitles Server returned a malformed response.", failure)
    }

    @Test
    fun aCancelledSearchAnswersNothing() {
        val repository = MovieAndSeriesRepositoryImpl(app.cacheDir)
        val answers = ArrayList<String>()
        // Each TMDb answer is held back a second, so the cancel after 300 ms arrives while the
        // request is still open.
        StandIns.tmdb.delayMillis = 1000
        val search = Thread {
            repository.getSuggestions("harbor", object : MovieAndSeriesRepository.GetSuggestionsCallback {
                override fun onSuggestionRetrieved(suggestion: Suggestion) { answers.add(suggestion.name) }
                override fun onNoSuggestionsRetrieved() { answers.add("none") }
                override fun onError(error: String) { answers.add(error) }
            })
        }
        search.start()
        Thread.sleep(300)
        repository.cancelGetSuggestions("harbor")
        // Joining the thread makes its writes to answers visible here. The list stays empty, so a
        // cancelled search calls none of the three callbacks.
        search.join()
        assertEquals(emptyList<String>(), answers)
    }

    @Test
    fun analyticsCutsParametersTo100Characters() {
        // A 150-character name is logged with item_name cut to its first 100 characters; the
        // closing brace ends the logged parameter bundle.
        Application.analytics.click(this, "x".repeat(150))
        val event = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).last().msg
        assertTrue(event.endsWith("item_name=${"x".repeat(100)}}"))
    }

    @Test
    fun openingALocalFileExplainsFirstThenOpensOrExplainsAgain() {
        val calls = ArrayList<String>()
        var granted = false
        // A view that records each call in order, with checkStoragePermission answering from
        // granted.
        val view = object : MainPresenter.View {
            override fun showStoragePermissionInfo(firstTime: Boolean) { calls.add("info $firstTime") }
            override fun checkStoragePermission() = granted
            override fun requireStoragePermission() { calls.add("ask") }
            override fun openFileChooser() { calls.add("choose") }
            override fun showAds(show: Boolean) {}
        }
        val presenter = MainPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), settings, view)
        // The first click explains with true, and confirming asks. A click while still denied
        // explains again with false, and once the permission is granted a click opens the chooser.
        presenter.onOpenLocalFileClicked()
        presenter.onOpenLocalFileInfoConfirmed()
        presenter.onOpenLocalFileClicked()
        granted = true
        presenter.onOpenLocalFileClicked()
        assertEquals(listOf("info true", "ask", "info false", "choose"), calls)
    }
}
