package de.cydevan.subtitleviewer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import de.cydevan.subtitleviewer.domain.model.Movie
import de.cydevan.subtitleviewer.presentation.ui.activity.SubtitleableDetailActivity_
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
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
        StandIns.openSubtitles.refuseLogins = false
        StandIns.tmdb.delayMillis = 0
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_download_posters_key), false).commit()
    }

    private val launched = ArrayList<ActivityController<*>>()

    /** Launches an activity as Android does, to be closed again by finish. Until it is made visible, it has no menu. */
    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null, visible: Boolean = true): ActivityController<T> =
            Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null).resume()
                    .also { if (visible) it.visible(); launched.add(it) }

    /** The details screen of a film, as a tap on its suggestion opens it. */
    fun filmDetails(tmdbId: Int, name: String) = launch(SubtitleableDetailActivity_::class.java, SubtitleableDetailActivity_
            .intent(RuntimeEnvironment.getApplication()).detailable(Movie(null, tmdbId, name, "", "", "", null, null, null)).get()).get()

    /** Closes what the test launched, so that no screen of it keeps drawing into the next test. */
    fun finish() {
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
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

    /** The texts of a list dialog's choices. */
    fun dialogItems(dialog: Dialog?) =
            (dialog as AlertDialog).listView.adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it).toString() } }

    /** Each row of a list as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> rows(list: RecyclerView): List<V> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView as V
        }
    }

    /** The row at that position, laid out in its list, to be tapped. */
    fun laidOutRow(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
