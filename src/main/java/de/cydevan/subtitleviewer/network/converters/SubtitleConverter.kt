/*
 * Turns OpenSubtitles subtitle entries into domain Subtitles, one per entry and in order. It
 * copies the metadata fields as they are and derives only the id and the download link.
 */
package de.cydevan.subtitleviewer.network.converters

import de.cydevan.subtitleviewer.network.model.OpenSubtitles.Subtitle

object SubtitleConverter {

    fun convertSubtitles(subtitles: List<Subtitle>) = subtitles.map { convertSubtitle(it) }

    private fun convertSubtitle(subtitle: Subtitle): de.cydevan.subtitleviewer.domain.model.Subtitle {
        val retVal = de.cydevan.subtitleviewer.domain.model.Subtitle()

        val fileId = subtitle.fileId
        val openSubtitlesId = subtitle.openSubtitlesId
        // Prefer the file id, then the OpenSubtitles id, then the file name
        retVal.id = when {
            // An empty id is skipped just like a null one, so the next choice is tried.
            fileId != null && fileId.isNotEmpty() -> fileId
            openSubtitlesId != null && openSubtitlesId.isNotEmpty() -> openSubtitlesId
            else -> subtitle.fileName
        }
        retVal.fileName = subtitle.fileName
        retVal.format = subtitle.format
        retVal.fps = subtitle.fps
        retVal.cd = subtitle.cd
        retVal.encoding = subtitle.encoding
        retVal.languageName = subtitle.languageName
        retVal.totalCDs = subtitle.totalCDs
        retVal.type = subtitle.type

        // Drop a trailing ".gz" from the download link
        val downloadLink = subtitle.downloadLink!!
        retVal.downloadLink = if (downloadLink.endsWith(".gz")) {
            // Cuts exactly the last three characters, so "…/file.gz" becomes "…/file".
            downloadLink.substring(0, downloadLink.length - 3)
        } else {
            downloadLink
        }

        return retVal
    }
}
