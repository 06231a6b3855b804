/*
 * Turns decoded subtitle text into a mutable list of Sub entries, or throws ParseException.
 */
package de.cydevan.subtitleviewer.domain.parser

import de.cydevan.subtitleviewer.domain.model.Sub
import java.text.ParseException

interface Parser {
    @Throws(ParseException::class)
    fun parse(data: String): MutableList<Sub>
}
