/*
 * Contract for the search screen: the presenter turns typed queries into suggestion lookups and
 * turns a chosen suggestion into a movie or series detail screen on the view, which can be
 * detached when it goes away.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface SearchPresenter {

    fun onQueryInputChange(query: String)
    fun onSearchButtonClicked()
    fun onSuggestionSelected(suggestion: Suggestion)
    fun detachView()

    interface View : BaseView {
        fun showSuggestion(suggestion: Suggestion)
        fun showNoResults(query: String)
        fun openMovieDetails(detailable: Detailable)
        fun openSeriesDetails(detailable: Detailable)

        // Lower and upper bounds for a column count, kept with the view contract.
        companion object {
            val MIN_COLUMNS = 2
            val MAX_COLUMNS = 5
        }
    }

    companion object {
        /**
         * SearchPresenterImpl skips automatic lookups for queries under three characters and waits
         * 1000 ms after the last change before starting one.
         */
        const val SUGGESTION_QUERY_MIN_LENGTH = 3
        const val SUGGESTION_MIN_INPUT_PAUSE_MILLIS = 1000
    }

}
