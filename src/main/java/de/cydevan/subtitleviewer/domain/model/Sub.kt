/*
 * Holds the timing and text of one subtitle entry, plus a mutable font size that defaults to 12.
 */
package de.cydevan.subtitleviewer.domain.model

class Sub(private val id: Int, val startTimeMillis: Long, private val endTimeMillis: Long, val content: String) {
    var fontSize: Int = 12
}
