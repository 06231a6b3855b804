/*
 * Shows the subtitles stored on the device and lets the user open or delete them. Injection
 * registers the fragment as the adapter's listener. View setup then builds the list and a
 * presenter that gets a thread executor, a main-thread handle, a context-backed repository and
 * this fragment as its view, and asks it for the subtitles. The presenter reports back through the
 * progress, list and error callbacks. A tap opens the viewer activity, and a delete is logged and
 * then passed to the presenter.
 */
package de.cydevan.subtitleviewer.presentation.ui.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.presentation.presenters.OfflineSubtitlesPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.OfflineSubtitlesPresenterImpl
import de.cydevan.subtitleviewer.presentation.ui.activity.ViewSubtitlesActivity_
import de.cydevan.subtitleviewer.presentation.ui.adapter.OfflineSubtitlesAdapter
import de.cydevan.subtitleviewer.presentation.ui.util.ErrorDialog
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl

import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

@EFragment(R.layout.fragment_offline_subtitles)
open class OfflineSubtitlesFragment : TopLevelFragment(), OfflineSubtitlesPresenter.View, OfflineSubtitlesAdapter.Listener {

    @ViewById lateinit var emptyText: TextView
    @ViewById lateinit var list: RecyclerView
    @ViewById lateinit var progressBar: ProgressBar

    @Bean lateinit var adapter: OfflineSubtitlesAdapter

    private var presenter: OfflineSubtitlesPresenter? = null

    /**
     * Runs after bean injection, so the adapter reports selections and deletions here before any
     * view exists.
     */
    @AfterInject
    internal fun registerListener() {
        adapter.setListener(this)
    }

    @AfterViews
    internal fun onInit() {
        // The non-null assertion throws if the fragment has no context when views are set up.
        list.layoutManager = LinearLayoutManager(this.context!!)
        list.adapter = adapter
        // The presenter must be stored before any deletion arrives, because the delete callback
        // asserts it is non-null.
        presenter = OfflineSubtitlesPresenterImpl(
                ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(),
                SubtitleRepositoryImpl(this.context!!),
                this
        )
        presenter!!.getSubtitles()
    }

    override fun showSubtitles(subtitles: List<Subtitle>) {
        // Only the empty text is switched here; the list's own visibility is left to the progress
        // callbacks. For example, zero subtitles show the empty text over a visible but empty
        // list.
        adapter.setItems(subtitles)
        emptyText.visibility = if (subtitles.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showProgress() {
        // Progress bar and list are shown one at a time, and the list is swapped out while
        // loading.
        list.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
        list.visibility = View.VISIBLE
    }

    override fun showError(message: String) {
        // The context is null once the fragment is detached, and in that case the error is dropped
        // instead of shown.
        val context = this.context
        if (context != null) {
            ErrorDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }
    }

    override fun onSubtitleSelected(subtitle: Subtitle) {
        // Encoding, format and id go to the viewer activity as extras through its generated intent
        // builder.
        ViewSubtitlesActivity_
                .intent(this)
                .subtitleEncoding(subtitle.encoding)
                .subtitleFormat(subtitle.format)
                .subtitleId(subtitle.id)
                .start()
    }

    override fun onSubtitleDeleted(subtitle: Subtitle) {
        // Throws if the subtitle has no file name.
        Application.analytics.click(this, "offline subtitle selected: " + subtitle.fileName!!)
        presenter!!.deleteSubtitle(subtitle)
    }

}
