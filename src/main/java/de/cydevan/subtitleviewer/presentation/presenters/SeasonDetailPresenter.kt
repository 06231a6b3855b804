/*
 * Contract for a season's episode list: the view shows presentation-model episodes, and a click
 * position is mapped back to a domain Episode that the view then opens.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Episode
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface SeasonDetailPresenter {

    fun getEpisodes()
    fun onEpisodeClicked(position: Int)

    interface View : BaseView {
        fun showEpisodes(episodes: List<de.cydevan.subtitleviewer.presentation.ui.model.Episode>)
        fun openEpisode(episode: Episode)
    }

}
