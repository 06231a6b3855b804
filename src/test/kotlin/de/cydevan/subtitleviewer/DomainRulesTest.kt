/*
 * Robolectric tests of the rules beneath the screens, each calling its class directly. They cover
 * SRT parsing, decoding of gzipped Base64 content, choosing and filtering subtitles, language
 * lookup, suggestion order, parceling of the models, timed playback, the retry of a failed
 * subtitle search and keeping a subtitle offline. Interactors run through inPlace and here, which
 * do everything on the calling thread, so every callback has fired by the time execute returns.
 * Repositories are swapped by Kotlin delegation: an object forwards to SubtitleRepositoryImpl and
 * overrides only the call under test.
 */
package de.cydevan.subtitleviewer

import android.os.Parcel
import android.util.Base64
import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSubtitleListInteractor
import de.cydevan.subtitleviewer.domain.interactors.PlaySubtitlesInteractor
import de.cydevan.subtitleviewer.domain.interactors.PutSubtitleOfflineInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetSubtitleListInteractorImpl
import de.cydevan.subtitleviewer.domain.interactors.impl.PlaySubtitlesInteractorImpl
import de.cydevan.subtitleviewer.domain.interactors.impl.PutSubtitlesOfflineInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.`Episode$$Parcelable`
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Movie
import de.cydevan.subtitleviewer.domain.model.`Movie$$Parcelable`
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.`Season$$Parcelable`
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.domain.model.`Suggestion$$Parcelable`
import de.cydevan.subtitleviewer.domain.parser.ContentReader
import de.cydevan.subtitleviewer.domain.parser.SrtParser
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.domain.utils.SubtitleChooser
import de.cydevan.subtitleviewer.domain.utils.TextToSpeech
import de.cydevan.subtitleviewer.presentation.ui.adapter.SuggestionAdapter_
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class DomainRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Calls the interactor's run and then onFinished on the calling thread, with no background
     * thread involved.
     */
    private val inPlace = object : Executor {
        override fun execute(interactor: AbstractInteractor) {
            interactor.run()
            interactor.onFinished()
        }
    }
    /**
     * Runs each posted runnable immediately, so results meant for the main thread arrive
     * synchronously.
     */
    private val here = object : MainThread {
        override fun post(runnable: Runnable) = runnable.run()
    }

    /**
     * Only format and CD count are set, since these are the fields the chooser and the filter are
     * tested on.
     */
    private fun subtitle(format: String?, totalCDs: Int) = Subtitle().apply { this.format = format; this.totalCDs = totalCDs }

    @Test
    fun srtParserJoinsLinesNumbersBlocksAndTakesAMissingEndFromTheStart() {
        // Block numbers 7 and 9 are not checked. A '<b>...</b>' sub at 0 ms comes before the first
        // block, and lines of one block are joined with '<br>'. The second block has no end time
        // yet still parses: 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        val subs = SrtParser().parse("7\n00:00:01,500 --> 00:00:02,000\nOne\nTwo\n\n\n9\n01:02:03,004 -->\nThree\n")
        assertEquals(listOf("<b>...</b>", "One<br>Two", "Three"), subs.map { it.content })
        assertEquals(listOf(0L, 1500L, 3723004L), subs.map { it.startTimeMillis })
        try {
            // One bad timestamp fails the whole parse with ParseException, even when a good block
            // comes before it.
            SrtParser().parse("1\n00:00:01,000 --> 00:00:02,000\nFine\n\n2\nlater --> never\nBad\n")
            throw AssertionError("a bad timestamp must not parse")
        } catch (expected: ParseException) {
        }
    }

    /**
     * Gzips the bytes and then Base64-encodes them, the form that readZippedBase64 takes.
     */
    private fun zipped(bytes: ByteArray): String {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(bytes) }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Relies on the callback firing before readZippedBase64 returns. Errors come back prefixed
     * with 'error: ' so they cannot pass as content.
     */
    private fun read(input: String, encoding: String?): String {
        var result = ""
        ContentReader().readZippedBase64(input, encoding, object : ContentReader.Callback {
            override fun onSuccess(content: String) { result = content }
            override fun onError(error: String) { result = "error: $error" }
        })
        return result
    }

    @Test
    fun contentReaderUsesTheGivenEncodingElseDetectsItAndReportsBrokenArchives() {
        val latin1 = "Grüße an die Küste, ça va? Où est la clé? Schöne Nächte, übrigens.".toByteArray(Charsets.ISO_8859_1)
        assertEquals("Gr\u00fc\u00dfe an", read(zipped(latin1), "ISO-8859-1").take(8))
        // as UTF-8, the same bytes would not read back
        assertFalse(read(zipped(latin1), "UTF-8").startsWith("Grüße"))
        // An unknown encoding name and a null one both fall back to detecting the charset from the
        // bytes.
        assertTrue(read(zipped(latin1), "no-such-encoding").startsWith("Grüße an die Küste"))
        assertTrue(read(zipped(latin1), null).startsWith("Grüße an die Küste"))
        // Base64 of bytes that were never gzipped produces the unzip error through onError.
        assertEquals("error: Could not unzip the subtitle file.", read(Base64.encodeToString(latin1, Base64.DEFAULT), "UTF-8"))
    }

    @Test
    fun subtitleChooserPrefersTheFirstSingleCdAndKeepsSupportedFormats() {
        // With CD counts 2, 1, 1, the first single-CD entry wins at index 1. With counts 2 and 3
        // there is no single-CD entry, and index 0 is taken.
        assertEquals(1, SubtitleChooser.bestSubtitleIndex(listOf(subtitle("srt", 2), subtitle("srt", 1), subtitle("srt", 1))))
        assertEquals(0, SubtitleChooser.bestSubtitleIndex(listOf(subtitle("srt", 2), subtitle("srt", 3))))
        val kept = listOf(subtitle("sub", 1), subtitle("Srt", 1), subtitle(null, 1), subtitle("SRT", 2))
        // Formats match srt ignoring case and keep their order, whatever their CD count. The
        // entries with sub and with a null format are dropped.
        assertEquals(listOf("Srt", "SRT"), SubtitleChooser.filterSupportedFormats(kept).map { it.format })
    }

    @Test
    fun languagesAreFoundByCodeAndByExactName() {
        // Names must match exactly, so lowercase 'german' finds nothing, and the English entry is
        // the very same instance as the default.
        assertEquals("German", Language.getLanguageForIso639_1("de")!!.name)
        assertEquals("ger", Language.getLanguageForName("German")!!.iso639_2_5)
        assertTrue(Language.getLanguageForName("English") === Language.getDefault())
        assertNull(Language.getLanguageForName("german"))
        assertNull(Language.getLanguageForIso639_1("xx"))
    }

    @Test
    fun suggestionsAreOrderedByRelevanceWhateverTheirArrival() {
        val adapter = SuggestionAdapter_.getInstance_(app)
        // Relevances arrive as 2, 0, 3, 1, 2 and end up ascending in the adapter, with both 2s
        // kept.
        for (relevance in listOf(2, 0, 3, 1, 2)) {
            adapter.add(Suggestion(Suggestion.Type.Movie, null, relevance, "t$relevance", "", null, "", "", null, null, null, relevance))
        }
        assertEquals(listOf(0, 1, 2, 2, 3), (0 until adapter.itemCount).map { adapter[it].relevance })
    }

    @Test
    fun extrasSurviveAParcel() {
        // Writes the parcel, rewinds to position 0 so reading starts at the first field, reads it
        // back, then recycles the parcel.
        fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
            val parcel = Parcel.obtain()
            write(parcel)
            parcel.setDataPosition(0)
            return read(parcel).also { parcel.recycle() }
        }
        val movie = roundTrip({ `Movie$$Parcelable`(Movie("tt1", 1, "M", "p", "7/10", "2001", null, "90 min", "b")).writeToParcel(it, 0) },
                { `Movie$$Parcelable`.CREATOR.createFromParcel(it).parcel!! })
        // All nine Movie fields come back unchanged, including the null posterUrl.
        assertEquals(listOf("tt1", 1, "M", "p", "7/10", "2001", null, "90 min", "b"),
                listOf(movie.imdbId, movie.tmdbId, movie.name, movie.plot, movie.rating, movie.year, movie.posterUrl, movie.runtime, movie.bannerUrl))

        val series = Series("tt2", 2, "S", "p", "8/10", "2015", null, null, null)
        val episode = roundTrip({
            `Episode$$Parcelable`(Episode(4, "E", "p", "7/10", "2015", "u", 3, 2).also { it.series = series }).writeToParcel(it, 0)
        }, { `Episode$$Parcelable`.CREATOR.createFromParcel(it).parcel!! })
        // The series is written inside the episode and read back through the nested Series
        // parceling, keeping its imdbId and tmdbId.
        assertEquals(listOf(4, "E", "p", "7/10", "2015", "u", 3, 2, "tt2", 2),
                listOf(episode.tmdbId, episode.name, episode.plot, episode.rating, episode.year, episode.posterUrl, episode.number,
                        episode.seasonNumber, episode.series!!.imdbId, episode.series!!.tmdbId))

        val season = roundTrip({ `Season$$Parcelable`(Season().apply { tmdbId = 9; number = 2; episodeCount = 5 }).writeToParcel(it, 0) },
                { `Season$$Parcelable`.CREATOR.createFromParcel(it).parcel!! })
        assertEquals(listOf(9, 2, 5), listOf(season.tmdbId, season.number, season.episodeCount))

        val suggestion = roundTrip({
            `Suggestion$$Parcelable`(Suggestion(Suggestion.Type.Tv, null, null, "N", "2015", null, "p", "8/10", null, "t", null, 4)).writeToParcel(it, 0)
        }, { `Suggestion$$Parcelable`.CREATOR.createFromParcel(it).parcel!! })
        // A null tmdbId comes back as null, not as 0.
        assertEquals(listOf(Suggestion.Type.Tv, null, "N", "t", 4), listOf(suggestion.type, suggestion.tmdbId, suggestion.name, suggestion.posterThumbnailUrl, suggestion.relevance))
    }

    @Test
    fun playbackResumesWhereItPausedAndFollowsTheSpeed() {
        val positions = ArrayList<Int>()
        // The subs start at 0, 1000, 4000 and 5000 ms, and the first one is shown as soon as
        // playback starts.
        val subs = listOf(Sub(0, 0, 0, "..."), Sub(1, 1000, 1500, "a"), Sub(2, 4000, 4500, "b"), Sub(3, 5000, 5500, "c"))
        val silent = object : TextToSpeech {
            override fun textToSpeech(text: String) {}
            override fun stop() {}
        }
        val player = PlaySubtitlesInteractorImpl(subs, object : PlaySubtitlesInteractor.Callback {
            override fun showIsPlaying(isPlaying: Boolean) {}
            // Records each position the player moves to, in order.
            override fun goToPosition(position: Int) { positions.add(position) }
        }, SettingsRepositoryImpl(app), silent)

        // Play for 2000 ms, then pause: subs 0 and 1 (at 1000 ms) have been reached, and ten
        // paused seconds add none.
        player.playPause()
        AppRun.advance(2000)
        player.playPause()
        AppRun.advance(10_000)
        assertEquals(listOf(0, 1), positions)
        // 2000 of 4000 ms had passed: the rest comes after the pause
        player.playPause()
        AppRun.advance(1999)
        // Playback resumed at 2000 ms of the 4000 ms start of sub 2, so sub 2 arrives after 2000
        // ms more: not at 1999, but at 2000.
        assertEquals(1, positions.last())
        AppRun.advance(1)
        assertEquals(2, positions.last())

        // slower stretches the time to the next sub: 1000 ms become 1042
        player.setSpeed(SettingsRepository.Speed.Slower)
        // The speed changes just as sub 2 shows, so the whole 1000 ms gap to sub 3 is stretched,
        // and sub 3 comes at 1043 rather than 1042.
        AppRun.advance(1042)
        assertEquals(2, positions.last())
        AppRun.advance(1)
        assertEquals(3, positions.last())
        player.stop()
    }

    @Test
    fun aMissingFileErrorIsTriedOnceMoreAndOthersAreNot() {
        // A FileNotFoundException message leads to one more search, 2 calls in all. A status 503
        // message leads to no retry, 1 call. In both cases the failing message is what gets
        // reported.
        for ((error, tries) in listOf("java.io.FileNotFoundException: xml-rpc" to 2, "OpenSubtitles Server responded with status 503" to 1)) {
            var calls = 0
            // Forwards all of SubtitleRepository to the real implementation and makes only
            // getSubtitleList fail.
            val failing = object : SubtitleRepository by SubtitleRepositoryImpl(app) {
                override fun getSubtitleList(subtitleable: Subtitleable, language: Language, callback: SubtitleRepository.GetSubtitleListCallback) {
                    calls++
                    callback.onError(error)
                }
            }
            var reported: String? = null
            GetSubtitleListInteractorImpl(inPlace, here, failing, Movie("tt1", 1, "M", "", "", "", null, null, null), Language.getDefault(),
                    object : GetSubtitleListInteractor.Callback {
                        override fun onSubtitlesRetrieved(subtitles: List<Subtitle>) {}
                        override fun onError(message: String) { reported = message }
                    }).execute()
            assertEquals(tries, calls)
            assertEquals(error, reported)
        }
    }

    @Test
    fun keepingOfflineStoresOnlyWhatWasDownloaded() {
        val repository = SubtitleRepositoryImpl(app)
        // The failing run comes first on the same repository, so a subtitle kept by the successful
        // run cannot leak into the failure check.
        for (fails in listOf(true, false)) {
            val downloading = object : SubtitleRepository by repository {
                override fun getSubtitleContent(subtitle: Subtitle, callback: SubtitleRepository.GetSubtitleContentCallback) {
                    if (fails) callback.onError("no network") else callback.onSubtitleContentRetrieved(subtitle.apply { subs = listOf(Sub(0, 0, 0, "x")) })
                }
            }
            var outcome = ""
            // The subtitle passed in has only an id, and its subs come from getSubtitleContent.
            PutSubtitlesOfflineInteractorImpl(inPlace, here, downloading, Subtitle().apply { id = "7" }, object : PutSubtitleOfflineInteractor.Callback {
                override fun onPutSubtitleOfflineSuccess() { outcome = "kept" }
                override fun onError(message: String) { outcome = message }
            }).execute()
            assertEquals(if (fails) "no network" else "kept", outcome)
            // Subtitle 7 is stored offline only after its download has succeeded.
            assertEquals(!fails, repository.hasOfflineSubtitle("7"))
        }
    }
}
