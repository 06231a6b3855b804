/*
 * Shows a series' seasons as a grid of season-number buttons and opens a season's detail screen
 * when one is clicked. afterViews takes the received Detailable as the series, builds the
 * presenter with a thread executor, the main thread and a repository backed by the cache
 * directory, then asks it for seasons. The view callbacks showSeasons and showNoSeasons either
 * fill the grid or hide it, and grid clicks go to the presenter by position.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView

import com.google.android.material.snackbar.Snackbar

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.presentation.presenters.SeriesDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.SeriesDetailPresenterImpl
import de.cydevan.subtitleviewer.storage.MovieAndSeriesRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl

import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_series_detail)
open class SeriesDetailActivity : DetailActivity(), SeriesDetailPresenter.View, AdapterView.OnItemClickListener {

    @ViewById lateinit var gridView: GridView
    @ViewById lateinit var seasonList: View

    private var series: Series? = null

    private var presenter: SeriesDetailPresenter? = null

    override fun afterViews(detailable: Detailable) {
        // The cast throws if the Detailable is not a Series; later callbacks rely on series being
        // set here.
        series = detailable as Series

        presenter = SeriesDetailPresenterImpl(
                ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(),
                MovieAndSeriesRepositoryImpl(cacheDir),
                series!!,
                this
        )

        // Seasons are requested only after series and presenter are both assigned, since the
        // callbacks use them.
        presenter!!.getSeasons()
    }

    override fun showSeasons(seasons: List<Season>) {
        // Labels keep the list order, so seasons numbered 1, 2, 3 become "1", "2", "3" at
        // positions 0, 1, 2.
        val seasonNumbers = seasons.map { season -> season.number.toString() }

        val seasonAdapter = ArrayAdapter(
                this,
                R.layout.season_button,
                R.id.seasonButton,
                seasonNumbers
        )

        gridView.onItemClickListener = this

        gridView.adapter = seasonAdapter
        gridView.isVerticalScrollBarEnabled = false

        seasonList.visibility = View.VISIBLE
    }

    override fun showNoSeasons() {
        seasonList.visibility = View.GONE

        // An indefinite Snackbar stays until the OK action dismisses it.
        Snackbar.make(seasonList, getString(R.string.no_seasons_found_for, series!!.name), Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok) {
                    /* Do nothing, just dismiss the Snackbar */
                }
                .show()
    }

    override fun goToSeasonDetails(season: Season) {
        SeasonDetailActivity_.intent(this)
                .series(series)
                .season(season)
                .start()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        Application.analytics.click(this, "season")

        // The grid position is the index into the list passed to showSeasons, because the labels
        // were mapped in that order.
        presenter!!.onSeasonClicked(position)
    }
}
