/*
 * Maps a Format to a Parser, building a new instance on each call: SRT yields an SrtParser, and
 * any other value throws UnsupportedFormatException, whose message names the format.
 */
package de.cydevan.subtitleviewer.domain.parser

object ParserFactory {
    class UnsupportedFormatException(format: Format) :
            Exception(String.format("No parser available for %s format.", format.name))

    @Throws(UnsupportedFormatException::class)
    fun getParser(format: Format): Parser {
        when (format) {
            Format.SRT -> return SrtParser()
            else -> throw UnsupportedFormatException(format)
        }
    }
}
