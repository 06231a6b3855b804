/*
 * Declares the callback for a suggestion lookup; the error and no-result cases both carry the
 * query that was searched.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.interactors.base.Interactor
import de.cydevan.subtitleviewer.domain.model.Suggestion

interface GetSuggestionsInteractor : Interactor {
    interface Callback {
        fun onSuggestionRetrieved(suggestion: Suggestion)

        fun onError(query: String, message: String)

        fun onNoSuggestionRetrieved(query: String)
    }
}
