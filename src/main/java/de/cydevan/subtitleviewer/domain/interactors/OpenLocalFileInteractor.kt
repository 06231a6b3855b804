/*
 * Declares the callback through which opening a local file yields a subtitle or an error message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.interactors.base.Interactor
import de.cydevan.subtitleviewer.domain.model.Subtitle

interface OpenLocalFileInteractor : Interactor {
    interface Callback {
        fun onSubtitleRetrieved(subtitle: Subtitle)

        fun onError(message: String)
    }
}
