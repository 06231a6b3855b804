/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into the content
 * frame, an ad banner, a remove-ads purchase flow and a picker for local subtitle files. Control
 * passes both ways between this activity and MainPresenter: user actions go to the presenter,
 * which calls back through View methods such as showAds, openFileChooser and the storage
 * permission checks. billingClient and billingClientConnected hold the billing state, and both are
 * set by initBillingClient. A remove-ads purchase found at start-up or reported later goes to
 * presenter.onRemoveAdsPurchased, and init must create the presenter before any callback reaches
 * it.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener
import androidx.fragment.app.Fragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.nbsp.materialfilepicker.MaterialFilePicker
import com.nbsp.materialfilepicker.ui.FilePickerActivity

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.presentation.presenters.MainPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.MainPresenterImpl
import de.cydevan.subtitleviewer.presentation.ui.fragment.OfflineSubtitlesFragment_
import de.cydevan.subtitleviewer.presentation.ui.fragment.PreferenceFragmentWrapper_
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

import java.util.Date
import java.util.regex.Pattern

@EActivity(R.layout.activity_main)
open class MainActivity : AppCompatActivity(), MainPresenter.View, DrawerListener, PurchasesUpdatedListener {

    /**
     * Created in init; every View and billing callback that uses it relies on init having run
     * first.
     */
    private lateinit var presenter: MainPresenter

    /**
     * Replaced on each initBillingClient call, so later calls always use the newest client.
     */
    private lateinit var billingClient: BillingClient

    /**
     * True only after setup finished with OK and until the service disconnects;
     * onRemoveAdsPayedClicked reads it to decide whether to reconnect before buying.
     */
    private var billingClientConnected = false

    @ViewById
    lateinit var adView: AdView

    @ViewById(R.id.drawer)
    lateinit var drawer: DrawerLayout

    @ViewById(R.id.navigation)
    lateinit var navigation: NavigationView

    @ViewById(R.id.content)
    lateinit var content: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With readAgain false, defaults from settings are written only for keys that have no
        // value yet, so the user's own choices survive restarts.
        PreferenceManager.setDefaultValues(applicationContext, R.xml.settings, false)
        MobileAds.initialize(this, AD_MOB_APP_ID)
    }

    /**
     * The callback gets true only when setup ends with OK; a later disconnect does not invoke it
     * and only clears the flag.
     */
    private fun initBillingClient(callback: ((Boolean) -> Unit)? = null) {
        billingClient = BillingClient.newBuilder(this).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                billingClientConnected = false
            }

            override fun onBillingSetupFinished(billingResponseCode: Int) {
                // Any code other than OK leaves the flag false, and the callback then receives
                // false.
                billingClientConnected = BillingClient.BillingResponse.OK == billingResponseCode
                callback?.invoke(billingClientConnected)
            }
        })
    }

    /**
     * Whatever the query returns, checkIfAdsShouldBeShown runs last, so the presenter decides
     * after any found purchase has been recorded.
     */
    private fun checkPurchases(billingClient: BillingClient) {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingResponse.OK) {
            val purchasesList = result.purchasesList
            // Only the remove-ads product counts; any other purchased item is ignored.
            if (purchasesList.any { REMOVE_ADS_PRODUCT_ID == it.sku }) {
                presenter.onRemoveAdsPurchased()
            }
        }
        presenter.checkIfAdsShouldBeShown()
    }

    @AfterViews
    fun init() {
        // Registers this activity so that onDrawerSlide can hide the keyboard while the drawer
        // moves.
        drawer.addDrawerListener(this)
        // Returning true marks the item as handled and selected; unknown ids return false and
        // leave the selection unchanged.
        navigation.setNavigationItemSelectedListener {
            return@setNavigationItemSelectedListener when (it.itemId) {
                R.id.action_open_local -> {
                    Application.analytics.click(this, "open local")
                    drawer.closeDrawers()
                    // The presenter decides whether to show the permission info, request the
                    // permission or open the picker.
                    presenter.onOpenLocalFileClicked()
                    true
                }
                R.id.action_search -> {
                    Application.analytics.click(this, "open search")
                    openFragment(SearchFragment_())
                    true
                }
                R.id.action_show_offline_subtitles -> {
                    Application.analytics.click(this, "offline subtitles")
                    drawer.closeDrawers()
                    openFragment(OfflineSubtitlesFragment_())
                    true
                }
                R.id.action_remove_ads -> {
                    Application.analytics.click(this, "remove ads")
                    // The drawer is left open and the dialog appears above it.
                    showRemoveAdsDialog()
                    true
                }
                R.id.action_about -> {
                    Application.analytics.click(this, "about")
                    openFragment(AboutFragment_())
                    true
                }
                R.id.action_settings -> {
                    Application.analytics.click(this, "settings")
                    openFragment(PreferenceFragmentWrapper_())
                    true
                }
                android.R.id.home -> {
                    drawer.openDrawer(GravityCompat.START)
                    true
                }
                else -> false
            }
        }

        // Built with the shared executor and main-thread helpers, a settings repository on this
        // context, and this activity as its view.
        presenter = MainPresenterImpl(
                ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(),
                SettingsRepositoryImpl(this),
                this)

        // If billing fails to connect, the ads decision still runs without purchase data, so the
        // banner is always either shown or hidden.
        initBillingClient {
            if (it) {
                checkPurchases(billingClient)
            } else {
                presenter.checkIfAdsShouldBeShown()
            }
        }
        // The checked menu item is set to match the first fragment shown. A screen restored after
        // a rotation stays.
        if (supportFragmentManager.findFragmentById(R.id.content) == null) {
            navigation.setCheckedItem(R.id.action_search)
            openFragment(SearchFragment_())
        }
    }

    /**
     * The remove-ads menu entry is hidden together with the banner, and an ad request is only
     * loaded when ads are shown.
     */
    override fun showAds(show: Boolean) {
        navigation.menu.findItem(R.id.action_remove_ads).isVisible = show
        adView.visibility = if (show) VISIBLE else GONE
        if (show) {
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    private fun showRemoveAdsDialog() {
        // The same hour count fills the neutral button label and is passed to
        // onRemoveAdsFreeClicked, so the promise and the effect match.
        val removeAdsFreeHours = resources.getInteger(R.integer.remove_ads_free_time_span_hours)
        AlertDialog.Builder(this)
                .setTitle(R.string.remove_ads_dialog_title)
                .setMessage(R.string.remove_ads_dialog_message)
                .setPositiveButton(R.string.remove_ads_payed) { _, _ ->
                    onRemoveAdsPayedClicked()
                }
                .setNeutralButton(getString(R.string.remove_ads_free, removeAdsFreeHours)) { _, _ ->
                    onRemoveAdsFreeClicked(removeAdsFreeHours)
                }
                .show()
    }

    /**
     * When the flag is false it reconnects first and starts the purchase only if setup succeeds;
     * otherwise the error dialog is shown.
     */
    private fun onRemoveAdsPayedClicked() {
        if (!billingClientConnected) {
            initBillingClient {
                if (it) {
                    purchaseRemoveAds()
                } else {
                    showConnectBillingClientError()
                }
            }
        } else {
            purchaseRemoveAds()
        }
    }

    /**
     * Only opens the billing screen; the outcome of the purchase arrives later in
     * onPurchasesUpdated.
     */
    private fun purchaseRemoveAds(): Int {
        val params = BillingFlowParams.newBuilder()
                .setSku(REMOVE_ADS_PRODUCT_ID)
                .setType(BillingClient.SkuType.INAPP)
                .build()
        return billingClient.launchBillingFlow(this, params)
    }

    private fun showConnectBillingClientError() {
        AlertDialog.Builder(this)
                .setMessage(R.string.billing_service_disconnected)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    private fun showPurchaseError() {
        Toast.makeText(this, R.string.purchase_remove_ads_error, LENGTH_LONG).show()
    }

    /**
     * OK with a list that holds the remove-ads product records the purchase; a user cancel stays
     * silent; any other code, and also OK with a null list, shows the error toast.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingResponse.OK && purchases != null) {
            if (purchases.any { REMOVE_ADS_PRODUCT_ID == it.sku }) {
                presenter.onRemoveAdsPurchased()
            }
        } else if (responseCode != BillingResponse.USER_CANCELED) {
            showPurchaseError()
        }
    }

    private fun onRemoveAdsFreeClicked(numberOfHours: Int) {
        // For example, 24 hours adds 24 * 3,600,000 = 86,400,000 ms to the current time, so ads
        // stay off until the same time on the next day.
        val removeUntilTimestamp = Date().time + numberOfHours * MILLISECONDS_PER_HOUR
        val removeUntilDate = Date(removeUntilTimestamp)
        presenter.removeAdsUntilDate(removeUntilDate)
        Snackbar.make(content, getString(R.string.ads_removed_free, numberOfHours), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Closes the drawer first so that the new screen is visible at once.
     */
    private fun openFragment(fragment: Fragment) {
        drawer.closeDrawers()
        // Replace removes whatever fragment sits in content, and since nothing is added to the
        // back stack, back does not return to the previous screen.
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    /**
     * Lists only files whose names end in .srt, hidden files included; the chosen path comes back
     * in onActivityResult under the same request code.
     */
    override fun openFileChooser() {
        MaterialFilePicker()
                .withActivity(this)
                .withRequestCode(MainPresenter.OPEN_LOCAL_FILE_REQUEST_CODE)
                .withFilter(Pattern.compile(".*\\.srt$"))
                .withHiddenFiles(true)
                .start()
    }

    override fun showStoragePermissionInfo(firstTime: Boolean) {
        // Never-ask-again is assumed when this is not the first request and the system no longer
        // asks for a rationale. In that case the message adds an explanation and OK does nothing
        // more, because a new request would not show a prompt.
        val neverAskAgain = !firstTime && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)

        AlertDialog.Builder(this)
                .setMessage(getString(R.string.open_local_file_info) +
                        if (neverAskAgain) " ${getString(R.string.read_storage_permission_permanently_denied_explanation)}" else "")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    if (!neverAskAgain) {
                        presenter.onOpenLocalFileInfoConfirmed()
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /**
     * True only when read access to external storage is already granted.
     */
    override fun checkStoragePermission() = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * The user's answer comes back in onRequestPermissionsResult.
     */
    override fun requireStoragePermission() = ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MainPresenter.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code matches requireStoragePermission. An empty grantResults array counts as
        // not granted.
        if (MainPresenter.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE == requestCode && grantResults.isNotEmpty() && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            // Once the permission is granted, the picker opens directly without asking the
            // presenter again.
            openFileChooser()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code matches openFileChooser. Any other result, including a cancel, is
        // ignored.
        if (MainPresenter.OPEN_LOCAL_FILE_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // The picked path is passed on to ViewSubtitlesActivity_ through its intent builder.
            val subtitleFilePath = data!!.getStringExtra(FilePickerActivity.RESULT_FILE_PATH)
            ViewSubtitlesActivity_.intent(this).subtitleFilePath(subtitleFilePath).start()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Called on every slide step, so the keyboard closes as soon as the drawer starts to move.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // check if no view has focus
        val view = currentFocus
        // With no focused view the token is null.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerOpened(drawerView: View) {}
}

const val AD_MOB_APP_ID = "ca-app-pub-0000000000000000~0000000000"
/**
 * 60 * 60 * 1000 = 3,600,000 ms, used to turn the free hours into a timestamp.
 */
const val MILLISECONDS_PER_HOUR = 60 * 60 * 1000
/**
 * Compared with purchase skus in checkPurchases and onPurchasesUpdated, and passed as the sku of
 * the billing flow.
 */
const val REMOVE_ADS_PRODUCT_ID = "remove_ads_v4.3.1"
