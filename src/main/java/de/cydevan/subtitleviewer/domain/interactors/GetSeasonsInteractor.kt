/*
 * Declares the callback through which a season lookup reports either the list of seasons or an
 * error message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.interactors.base.Interactor
import de.cydevan.subtitleviewer.domain.model.Season

interface GetSeasonsInteractor : Interactor {
    interface Callback {
        fun onSeasonsRetrieved(seasons: List<Season>)

        fun onError(message: String)
    }
}
