/*
 * Declares the callback that reports whether storing a subtitle offline succeeded or failed with a
 * message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.interactors.base.Interactor

interface PutSubtitleOfflineInteractor : Interactor {
    interface Callback {
        fun onPutSubtitleOfflineSuccess()

        fun onError(message: String)
    }
}
