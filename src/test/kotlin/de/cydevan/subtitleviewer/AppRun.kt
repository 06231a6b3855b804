package de.cydevan.subtitleviewer

import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StandIns
import java.time.Duration

/**
 * Runs the app as the start does: the stand-in servers running and the clients pointed at them.
 * Posters stay off, so that no test reaches for the image host.
 */
object AppRun {
    fun start() {
        StandIns.start()
        StandIns.tmdb.failWithStatus = null
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_download_posters_key), false).commit()
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun dialogMessage(dialog: Dialog?) =
            (dialog as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

    /** The texts of the rows that a list has laid out. */
    fun rowTexts(list: RecyclerView, text: (View) -> CharSequence): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
        return (0 until list.adapter!!.itemCount).map { text(list.findViewHolderForAdapterPosition(it)!!.itemView).toString() }
    }
}
