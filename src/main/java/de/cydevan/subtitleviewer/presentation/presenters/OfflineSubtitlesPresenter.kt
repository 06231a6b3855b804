/*
 * Contract for the offline subtitle list: the presenter loads and deletes stored subtitles, while
 * the view, with its BaseView progress and error hooks, shows the loaded list.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface OfflineSubtitlesPresenter {

    fun getSubtitles()
    fun deleteSubtitle(subtitle: Subtitle)

    interface View : BaseView {
        fun showSubtitles(subtitles: List<Subtitle>)
    }

}
