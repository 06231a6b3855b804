/*
 * Contract for a series' season list: the presenter loads seasons and reports either the list or
 * an empty state, and a click position is turned into a season detail navigation.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Season
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface SeriesDetailPresenter {

    fun getSeasons()
    fun onSeasonClicked(position: Int)

    interface View : BaseView {
        fun showSeasons(seasons: List<Season>)
        fun showNoSeasons()
        fun goToSeasonDetails(season: Season)
    }

}
