/*
 * Declares the callback through which an episode lookup reports either the list of episodes or an
 * error message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.interactors.base.Interactor
import de.cydevan.subtitleviewer.domain.model.Episode

interface GetEpisodesInteractor : Interactor {
    interface Callback {
        fun onEpisodesRetrieved(episodes: List<Episode>)

        fun onError(message: String)
    }
}
