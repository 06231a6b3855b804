/*
 * Shows the episode list for one season of a series, both passed in as intent extras. init sets
 * the toolbar titles and the up button, attaches the list, creates the presenter and starts
 * loading at once. The presenter reports back through showProgress, hideProgress, showEpisodes and
 * showError. A tap on an episode goes to the presenter by its position, and openEpisode starts the
 * detail screen for the chosen domain episode.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.presentation.presenters.SeasonDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.SeasonDetailPresenterImpl
import de.cydevan.subtitleviewer.presentation.ui.adapter.EpisodeAdapter
import de.cydevan.subtitleviewer.presentation.ui.model.Episode
import de.cydevan.subtitleviewer.presentation.ui.util.ErrorDialog
import de.cydevan.subtitleviewer.storage.MovieAndSeriesRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.season_detail_activity)
open class SeasonDetailActivity : AppCompatActivity(), SeasonDetailPresenter.View, EpisodeAdapter.Listener {
    @Extra
    lateinit var series: Series
    @Extra
    lateinit var season: Season
    @ViewById(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @ViewById(R.id.season_detail_list)
    lateinit var list: RecyclerView
    @ViewById(R.id.season_detail_progress_bar)
    lateinit var progressBar: ProgressBar
    /**
     * Built when the activity object is created, with the activity as its listener, so it already
     * exists when init attaches it to the list.
     */
    var adapter: EpisodeAdapter = EpisodeAdapter(this)
    /**
     * Stays null until init runs, and the callbacks below assume init has already run.
     */
    private var presenter: SeasonDetailPresenter? = null

    @AfterViews
    internal fun init() {
        toolbar.title = series.name
        // The season number is formatted into the season_title string resource.
        toolbar.subtitle = getString(R.string.season_title, season.number)

        setSupportActionBar(toolbar)
        // The support action bar exists only after setSupportActionBar, and it gets a home button
        // that acts as Up.
        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        presenter = SeasonDetailPresenterImpl(ThreadExecutor.getInstance(),
            MainThreadImpl.getInstance(),
            MovieAndSeriesRepositoryImpl(cacheDir),
            series, season, this)
        // Loading starts only after the list and progress bar are set up, because the presenter's
        // callbacks use them.
        presenter!!.getEpisodes()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showError(message: String) {
        // No dialog is shown while the activity is finishing, since its window is being taken
        // down.
        if (isFinishing) {
            return
        }
        ErrorDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showEpisodes(episodes: List<Episode>) {
        adapter.setItems(episodes)
    }

    /**
     * Uses the full name because Episode here refers to the UI model used for the list.
     */
    override fun openEpisode(episode: de.cydevan.subtitleviewer.domain.model.Episode) {
        SubtitleableDetailActivity_.intent(this)
                .detailable(episode)
                .start()
    }

    override fun onEpisodeSelected(position: Int) {
        Application.analytics.click(this, "episode selected")
        // Only the row position is passed on, and the presenter turns it into an episode.
        presenter!!.onEpisodeClicked(position)
    }
}
