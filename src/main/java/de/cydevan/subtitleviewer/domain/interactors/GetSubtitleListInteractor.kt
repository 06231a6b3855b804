/*
 * Declares the callback that receives a list of retrieved subtitles or an error message.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.model.Subtitle

interface GetSubtitleListInteractor {
    interface Callback {
        fun onSubtitlesRetrieved(subtitles: List<Subtitle>)

        fun onError(message: String)
    }
}
