/*
 * Turns a downloaded subtitle file into parsed lines for the Subtitle it was created with. On
 * success it maps the format string to a Format constant, parses the file data with that format's
 * parser and stores the result on the Subtitle before passing it on. Parse failures and unknown or
 * unsupported formats are logged to analytics and reported to the wrapped callback as error
 * messages.
 */
package de.cydevan.subtitleviewer.network.callbacks

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.parser.Format
import de.cydevan.subtitleviewer.domain.parser.ParserFactory
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.SubtitleFile
import de.cydevan.subtitleviewer.network.services.OpenSubtitlesService

import java.text.ParseException

/**
 * Implementation of [OpenSubtitlesService.Callback] for [SubtitleRepository]
 *
 * Will call [SubtitleRepository.GetSubtitleContentCallback.onSubtitleContentRetrieved] with the result of the
 * operation if it succeeds. Otherwise, or if another error occurs, will call
 * [SubtitleRepository.GetSubtitleContentCallback.onError] with an error description.
 */
internal class GetSubtitleContentCallback(
        private val subtitle: Subtitle,
        private val callback: SubtitleRepository.GetSubtitleContentCallback)
    : OpenSubtitlesService.Callback<SubtitleFile> {

    override fun onSuccess(result: SubtitleFile) {
        try {
            // Trimming and uppercasing let a value such as " srt " resolve; valueOf throws
            // IllegalArgumentException for a name with no constant, which is reported below as an
            // unsupported format.
            val format = Format.valueOf(subtitle.format!!.trim().toUpperCase())
            val list = ParserFactory.getParser(format).parse(result.data)
            // The Subtitle passed to the constructor is changed in place and then handed back.
            subtitle.subs = list
            callback.onSubtitleContentRetrieved(subtitle)
        } catch (e: ParseException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError("Error: The content of the file could not be parsed.")
        } catch (e: NumberFormatException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError("Error: The content of the file could not be parsed.")
        } catch (e: IllegalArgumentException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError(String.format("Error: Format %s is currently not supported.",subtitle.format!!.trim().toUpperCase()))
        } catch (e: ParserFactory.UnsupportedFormatException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError(String.format("Error: Format %s is currently not supported.",subtitle.format!!.trim().toUpperCase()))
        }
    }

    override fun onFailure(error: String) {
        callback.onError(error)
    }
}
