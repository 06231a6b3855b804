/*
 * Loads the seasons of a series and shows them, or a no-seasons message when the list is empty.
 * getSeasons shows progress and starts a GetSeasonsInteractorImpl that reports back through
 * onSeasonsRetrieved or onError, and both of those hide progress. A non-empty list is kept so that
 * onSeasonClicked can map a view position to a season.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSeasonsInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetSeasonsInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.presentation.presenters.SeriesDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

/**
 * Concrete implementation of [SeriesDetailPresenter].
 */
class SeriesDetailPresenterImpl(executor: Executor,
                                mainThread: MainThread,
                                private val movieAndSeriesRepository: MovieAndSeriesRepository,
                                private val series: Series,
                                private val view: SeriesDetailPresenter.View)
    : AbstractPresenter(executor, mainThread), SeriesDetailPresenter, GetSeasonsInteractor.Callback
{

    private var seasons: List<Season>? = null

    override fun getSeasons()
    {
        view.showProgress()
        GetSeasonsInteractorImpl(executor, mainThread, movieAndSeriesRepository, series, this)
                .execute()
    }

    override fun onSeasonsRetrieved(seasons: List<Season>)
    {
        // An empty result is not stored, so seasons keeps its earlier value, which is null if
        // nothing was loaded before, and a click would then fail on the !! in onSeasonClicked.
        if (seasons.size == 0)
        {
            view.showNoSeasons()
        } else
        {
            this.seasons = seasons
            view.showSeasons(seasons)
        }
        view.hideProgress()
    }

    override fun onSeasonClicked(position: Int)
    {
        view.goToSeasonDetails(seasons!![position])
    }

    override fun onError(message: String)
    {
        view.hideProgress()
        view.showError(message)
    }
}
