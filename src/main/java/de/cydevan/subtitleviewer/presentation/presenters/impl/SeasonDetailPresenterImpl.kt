/*
 * Loads the episodes of one season and shows them in the view. getEpisodes shows progress and
 * starts a GetEpisodesInteractorImpl with this presenter as its callback. The result arrives in
 * onEpisodesRetrieved or onError, and both hide progress. The domain list is kept so that
 * onEpisodeClicked can turn a view position back into an episode, which works only after a
 * successful retrieval.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetEpisodesInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetEpisodesInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.domain.model.Series
import de.cydevan.subtitleviewer.domain.repository.MovieAndSeriesRepository
import de.cydevan.subtitleviewer.presentation.presenters.SeasonDetailPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter
import de.cydevan.subtitleviewer.presentation.ui.model.Episode as UiEpisode

/**
 * Concrete implementation of [SeasonDetailPresenter].
 */
class SeasonDetailPresenterImpl(executor: Executor,
                                mainThread: MainThread,
                                private val movieAndSeriesRepository: MovieAndSeriesRepository,
                                private val series: Series,
                                private val season: Season,
                                private val view: SeasonDetailPresenter.View)
    : AbstractPresenter(executor, mainThread), SeasonDetailPresenter, GetEpisodesInteractor.Callback
{

    // Null until the first successful retrieval; positions from onEpisodeClicked index into this
    // list, and the !! there throws while it is still null.
    private var episodes: List<Episode>? = null

    override fun getEpisodes()
    {
        view.showProgress()
        GetEpisodesInteractorImpl(executor, mainThread, movieAndSeriesRepository, series, season, this)
                .execute()
    }

    override fun onEpisodesRetrieved(episodes: List<Episode>)
    {
        this.episodes = episodes

        // Each domain episode is wrapped in a collapsed UI episode that carries this presenter's
        // series, in the same order, so view positions match the stored list.
        view.showEpisodes(episodes.map {
            UiEpisode().apply {
                isExpanded = false
                series = this@SeasonDetailPresenterImpl.series
                episode = it
            }
        })
        view.hideProgress()
    }

    override fun onEpisodeClicked(position: Int)
    {
        view.openEpisode(episodes!![position])
    }

    override fun onError(message: String)
    {
        view.hideProgress()
        view.showError(message)
    }
}
