/*
 * Chooses among subtitle search results: one function picks the index of the preferred entry in a
 * non-empty list, and the other keeps only entries whose format names a Format constant.
 */
package de.cydevan.subtitleviewer.domain.utils

import com.annimon.stream.Stream

import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.parser.Format

object SubtitleChooser {

    /**
     * Prefers the first subtitle that consists of a single CD, otherwise the first one.
     */
    fun bestSubtitleIndex(subtitles: List<Subtitle>): Int {
        if (subtitles.isEmpty())
            throw IllegalArgumentException("subtitles must not be empty")

        if (subtitles.size == 1) {
            return 0
        }

        // For totalCDs values [2, 1, 1] this gives index 1; for [2, 3] no entry has a single CD,
        // so the result is 0.
        val singleCDSubtitle = Stream.of(subtitles)
                .filter { it.totalCDs == 1 }
                .findFirst()

        return if (singleCDSubtitle.isPresent) {
            subtitles.indexOf(singleCDSubtitle.get())
        } else {
            0
        }
    }

    fun filterSupportedFormats(subtitles: List<Subtitle>): List<Subtitle> {
        val supportedSubtitles = ArrayList<Subtitle>()

        for (subtitle in subtitles) {
            // The format is uppercased before it is compared with the enum constant names, so
            // "srt" matches a constant named SRT; a null format is compared as null and never
            // matches, and the input order is kept.
            val isFormatSupported = Format.values()
                    .any { it.name == subtitle.format?.toUpperCase() }

            if (isFormatSupported) {
                supportedSubtitles.add(subtitle)
            }
        }

        return supportedSubtitles
    }
}
