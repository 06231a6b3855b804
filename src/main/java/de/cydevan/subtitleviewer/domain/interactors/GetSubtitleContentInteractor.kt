/*
 * Declares the callback that receives one retrieved subtitle or an error message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.model.Subtitle

interface GetSubtitleContentInteractor {
    interface Callback {
        fun onSubtitleRetrieved(subtitle: Subtitle)

        fun onError(message: String)
    }
}
