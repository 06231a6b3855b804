/*
 * Robolectric tests that drive MainActivity_ through its drawer. They check ad removal (free
 * hours, a failed payment, an owned purchase and a newly reported one), the settings screen with
 * its language choice, the about text, and the events logged for analytics. Each test starts
 * through AppRun.start, which turns poster downloads off, and AppRun.finish closes every activity
 * the test launched. The helpers that act on the screen end with one idle pass of the main looper,
 * so posted work has run before any assertion.
 */
package de.cydevan.subtitleviewer

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroup
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.presentation.ui.activity.AboutFragment
import de.cydevan.subtitleviewer.presentation.ui.activity.MainActivity_
import de.cydevan.subtitleviewer.presentation.ui.activity.REMOVE_ADS_PRODUCT_ID
import de.cydevan.subtitleviewer.presentation.ui.fragment.PreferenceFragment
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdsSettingsAboutTest {
    /**
     * The application of the Robolectric environment, used to read string resources and to build
     * settings repositories on the same preferences the app uses.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppRun.start()

    @After
    fun tearDown() {
        // ownedPurchases is class-level state that outlives a test. Clearing it keeps one test's
        // purchase out of the next test's launch.
        BillingClient.ownedPurchases.clear()
        AppRun.finish()
    }

    private fun main(): MainActivity_ {
        val main = AppRun.launch(MainActivity_::class.java).get()
        // waitUntil { true } returns after a single idle of the main looper, which runs the work
        // the launch posted.
        AppRun.waitUntil { true }
        return main
    }

    private fun drawerItem(main: MainActivity_, id: Int) {
        main.navigation.menu.performIdentifierAction(id, 0)
        AppRun.waitUntil { true }
    }

    /**
     * Ads count as shown only when the banner and the drawer's remove-ads entry are both visible.
     * If either one is hidden, this reads as not shown.
     */
    private fun adsShown(main: MainActivity_) = main.adView.visibility == View.VISIBLE && main.navigation.menu.findItem(R.id.action_remove_ads).isVisible

    private fun removeAdsDialogButton(main: MainActivity_, button: Int) {
        // The remove-ads drawer entry opens an AlertDialog. The button constant picks which choice
        // is pressed: neutral gives free hours in the first test, positive starts a payment in the
        // second.
        drawerItem(main, R.id.action_remove_ads)
        (AppRun.latestDialog() as AlertDialog).getButton(button).performClick()
        AppRun.waitUntil { true }
    }

    @Test
    fun freeHoursHideTheAdsUntilThen() {
        val main = main()
        assertTrue(adsShown(main))
        removeAdsDialogButton(main, AlertDialog.BUTTON_NEUTRAL)
        assertFalse(adsShown(main))
        assertEquals(View.GONE, main.adView.visibility)

        // the details screens follow, until the time is over
        val details = AppRun.filmDetails(1002, "Harbor Lights")
        assertEquals(View.GONE, details.adView.visibility)
        // Moving the removed-until date one second into the past ends the free time. A newly
        // launched main screen reads that date and shows the ads again.
        SettingsRepositoryImpl(app).setAdsRemovedUntilDate(Date(System.currentTimeMillis() - 1000))
        assertTrue(adsShown(main()))
    }

    @Test
    fun payingWithTheStoreThatSellsNothingFailsAndTheAdsStay() {
        val main = main()
        // The positive button starts a purchase. The store the tests run against completes none,
        // so a toast reports the failure and the ads stay.
        removeAdsDialogButton(main, AlertDialog.BUTTON_POSITIVE)
        assertEquals("The purchase could not be completed.", ShadowToast.getTextOfLatestToast())
        assertTrue(adsShown(main))
    }

    @Test
    fun aPurchaseHidesTheAds() {
        // A remove-ads purchase that is already owned before launch hides the ads on the very
        // first launch.
        BillingClient.ownedPurchases.add(Purchase(REMOVE_ADS_PRODUCT_ID))
        assertFalse(adsShown(main()))

        // a purchase is kept in the settings: start again from none
        BillingClient.ownedPurchases.clear()
        // commit writes synchronously, so the next launch sees empty preferences and nothing
        // remembered from the earlier purchase.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        val main = main()
        assertTrue(adsShown(main))
        // A purchase reported while the screen is running hides the ads without a relaunch.
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, mutableListOf(Purchase(REMOVE_ADS_PRODUCT_ID)))
        assertFalse(adsShown(main))
    }

    @Test
    fun settingsListEveryLanguageAndAChosenLanguageReachesTheSubtitleSearch() {
        val main = main()
        drawerItem(main, R.id.action_settings)
        // The settings live in a child fragment of the content fragment, inside that fragment's
        // container.
        val wrapper = main.supportFragmentManager.findFragmentById(R.id.content)!!
        val settings = wrapper.childFragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        val language = settings.findPreference<ListPreference>(app.getString(R.string.preference_language_key))!!
        assertEquals("English", language.value)
        // findPreference!! throws if any of these six checkbox keys is missing, so the loop
        // asserts that each one exists on the screen.
        for (key in listOf(R.string.preference_download_posters_key, R.string.preference_smooth_scroll_key, R.string.preference_tts_key,
                R.string.preference_show_previous_subs_key, R.string.preference_show_future_subs_key, R.string.preference_automatic_pausing_key)) {
            settings.findPreference<CheckBoxPreference>(app.getString(key))!!
        }

        // chosen the user's way: the preference's row opens the list, German is picked
        val row = (settings.listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(language)
        // The adapter reports the preference's row, and laidOutRow measures and lays out the list
        // so that a view holder exists at that position to be clicked.
        AppRun.laidOutRow(settings.listView, row).performClick()
        AppRun.waitUntil { true }
        val choices = (AppRun.latestDialog() as AlertDialog).listView
        // The dialog lists every name from Language.getAllNames in the same order, so German's
        // index in that list is the row that gets clicked.
        assertEquals(Language.getAllNames(), AppRun.dialogItems(AppRun.latestDialog()))
        choices.performItemClick(null, Language.getAllNames().indexOf("German"), 0)
        AppRun.waitUntil { true }
        // The choice is stored at once. The details screen opened next searches in German, and its
        // manual list holds only the German file of that film.
        assertEquals("German", SettingsRepositoryImpl(app).language.name)
        val details = AppRun.filmDetails(1001, "The Silent Harbor")
        AppRun.waitUntil { details.playButton.visibility == View.VISIBLE }
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_choose_subtitle_manually))
        assertEquals(listOf("The.Silent.Harbor.2001.German.srt"), AppRun.dialogItems(AppRun.latestDialog()))
    }

    @Test
    fun aboutShowsItsText() {
        val main = main()
        drawerItem(main, R.id.action_about)
        val about = main.supportFragmentManager.findFragmentById(R.id.content) as AboutFragment
        // The about screen loads its text into the WebView as data, which is read back here from
        // the shadow's last load.
        assertTrue(shadowOf(about.webView).lastLoadData.data.contains("Shows the subtitles of films and series"))
    }

    @Test
    fun clicksErrorsAndExceptionsReachAnalytics() {
        val main = main()
        drawerItem(main, R.id.action_about)
        // Analytics events reach the log under FirebaseAnalytics.TAG. Each message is the event
        // name followed by its parameters in braces.
        val events = { ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg } }
        assertTrue(events().contains("Click {context=${MainActivity_::class.java.name}, item_name=about}"))

        // Opening a local file shows a dialog, which is dismissed before the viewer is launched by
        // intent.
        drawerItem(main, R.id.action_open_local)
        AppRun.latestDialog()!!.dismiss()
        // The viewer is started with a path that does not exist. Its failure is logged as both an
        // Error and an Exception event, and its list stays empty.
        val viewer = AppRun.launch(de.cydevan.subtitleviewer.presentation.ui.activity.ViewSubtitlesActivity_::class.java,
                de.cydevan.subtitleviewer.presentation.ui.activity.ViewSubtitlesActivity_.intent(app).subtitleFilePath("/nowhere/gone.srt").get()).get()
        // Loading runs off the main thread, so the test polls until an Error event has been
        // logged.
        AppRun.waitUntil { events().any { it.startsWith("Error") } }
        assertTrue(events().contains("Error {content=File not found}"))
        assertTrue(events().any { it.startsWith("Exception {ClassName=java.io.FileNotFoundException, LocalizedMessage=/nowhere/gone.srt") })
        assertTrue(viewer.adapter.itemCount == 0)
    }
}
