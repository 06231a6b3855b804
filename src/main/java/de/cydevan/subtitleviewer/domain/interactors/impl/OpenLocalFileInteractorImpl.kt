package de.cydevan.subtitleviewer.domain.interactors.impl

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.OpenLocalFileInteractor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.parser.ContentReader
import de.cydevan.subtitleviewer.domain.parser.Format
import de.cydevan.subtitleviewer.domain.parser.ParserFactory
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.ParseException

/**
 * Interactor for opening and parsing local files. The entire task of opening and parsing
 * is handled by the interactor.
 */
class OpenLocalFileInteractorImpl(

        /**
         * The thread executor.
         */
        threadExecutor: Executor,

        /**
         * The main thread.
         */
        mainThread: MainThread,

        /**
         * The absolute path to the local file.
         */
        private val filePath: String,

        /**
         * The interface the interactor uses to notify implementing classes about results
         * of the open local file invocation.
         */
        private val callback: OpenLocalFileInteractor.Callback) :

        AbstractInteractor(threadExecutor, mainThread), OpenLocalFileInteractor, ContentReader.Callback {

    override fun run() {
        try {
            // Throws FileNotFoundException when the path is missing or cannot be opened; that is
            // the only exception caught in this method.
            val inputStream = FileInputStream(filePath)
            // The outcome comes back through onSuccess or onError of this interactor.
            ContentReader().readInputStream(inputStream, this)
        } catch (e: FileNotFoundException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            mainThread.post { callback.onError("File not found") }
        }
    }

    /**
     * Parses a subtitle's format from its filename.
     *
     * @param fileName Filename.
     * @throws IllegalArgumentException If the file extension is no known [Format].
     */
    private fun getFormatForFilename(fileName: String): Format {
        // lastIndexOf gives -1 when there is no dot, so the extension starts at 0 and the whole
        // path is used. Example: "/sdcard/show.srt" gives "SRT".
        val startIndex = fileName.lastIndexOf('.') + 1
        val extensionString = fileName.substring(startIndex).trim().toUpperCase()
        // valueOf throws IllegalArgumentException for any name that is not a Format constant,
        // which onSuccess reports as an unsupported format.
        return Format.valueOf(extensionString)
    }

    /**
     * Invoked by the [ContentReader] in case the file was successfully read.
     *
     * Tries to parse the subtitle's content. This could result in an error, if the subtitle's
     * format is not supported, or the content couldn't successfully be parsed with the
     * correct parser.
     *
     * @param content Subtitle content.
     */
    override fun onSuccess(content: String) {
        val subtitle = Subtitle()
        try {
            val format = getFormatForFilename(filePath)
            subtitle.id = filePath
            subtitle.format = format.name
            subtitle.subs = ParserFactory.getParser(format).parse(content)
            mainThread.post { callback.onSubtitleRetrieved(subtitle) }
        } catch (e: ParseException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            mainThread.post { callback.onError("Error: The content of the file could not be parsed.") }
        } catch (e: NumberFormatException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            mainThread.post { callback.onError("Error: The content of the file could not be parsed.") }
        } catch (e: IllegalArgumentException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            // The extension is no known Format, so it is shown as plain text
            val extension = filePath.substring(filePath.lastIndexOf('.') + 1).trim().toUpperCase()
            mainThread.post {
                callback.onError(String.format("Error: Format %s is currently not supported.", extension))
            }
        } catch (e: ParserFactory.UnsupportedFormatException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            mainThread.post {
                // getFormatForFilename already succeeded earlier in the try, so calling it again
                // here returns the same Format rather than throwing.
                callback.onError(String.format("Error: Format %s is currently not supported.", getFormatForFilename(filePath)))
            }
        }
    }

    /**
     * Invoked by the [ContentReader] in case there was an error while reading the file.
     *
     * @param error Error message.
     */
    override fun onError(error: String) {
        // Reading errors from the ContentReader are forwarded unchanged, without analytics
        // reporting.
        mainThread.post { callback.onError(error) }
    }
}
