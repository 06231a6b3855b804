/*
 * Mutable list item that pairs a series and one of its domain episodes with an expanded flag; both
 * references start null.
 */
package de.cydevan.subtitleviewer.presentation.ui.model

import de.cydevan.subtitleviewer.domain.model.Series

class Episode {
    var series: Series? = null
    var episode: de.cydevan.subtitleviewer.domain.model.Episode? = null
    var isExpanded: Boolean = false
}
