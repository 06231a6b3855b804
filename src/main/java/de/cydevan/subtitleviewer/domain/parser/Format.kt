/*
 * Subtitle formats ParserFactory can map to a parser; SRT is the only one declared.
 */
package de.cydevan.subtitleviewer.domain.parser

enum class Format {
    SRT
}
