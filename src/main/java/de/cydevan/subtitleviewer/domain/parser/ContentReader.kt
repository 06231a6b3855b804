/*
 * Turns subtitle bytes into text and passes it to a Callback, either from a Base64 string holding
 * gzip data or from a file stream. readZippedBase64 decodes the Base64, gunzips it through unzip,
 * tries the caller's charset name and falls back to guessCharset. readInputStream reads the whole
 * stream and goes straight to guessCharset. Handled failures are sent to Application.analytics and
 * end in an onError call instead of onSuccess. guessCharset uses the one UniversalDetector held by
 * the instance, so all calls on the same ContentReader share that detector.
 */
package de.cydevan.subtitleviewer.domain.parser

import android.util.Base64
import android.util.Log
import de.cydevan.subtitleviewer.Application
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.IllegalCharsetNameException
import java.nio.charset.StandardCharsets
import java.nio.charset.UnsupportedCharsetException
import java.util.zip.GZIPInputStream
import org.apache.commons.io.IOUtils
import org.mozilla.universalchardet.UniversalDetector

class ContentReader {

    /**
     * Receives the result of a read: decoded text on success, or a user-facing message on error.
     */
    interface Callback {
        fun onSuccess(content: String)
        fun onError(error: String)
    }

    /**
     * Reset at the start of each guessCharset call, so state left from a previous input does not
     * carry into the next guess.
     */
    private val universalDetector = UniversalDetector(null)

    fun readZippedBase64(input: String, encoding: String?, callback: Callback) {
        val bytesZipped = Base64.decode(input, Base64.DEFAULT)

        // A payload that is not valid gzip ends the call here, before any charset work.
        val bytes = try {
            unzip(bytesZipped)
        } catch (e: IOException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError("Could not unzip the subtitle file.")
            return
        }

        Log.i("Content Reader", "File encoding: " + encoding)
        var content: String? = null

        // First try the given encoding
        if (encoding != null && !encoding.isBlank()) {
            // A null or blank name skips this step; an unknown or malformed name is only logged,
            // leaving content null so the guess below runs.
            try {
                val charset = Charset.forName(encoding)
                content = String(bytes, charset)
            } catch (e: UnsupportedEncodingException) {
                Application.analytics.exception(e)
                e.printStackTrace()
            } catch (e: IllegalCharsetNameException) {
                Application.analytics.exception(e)
                e.printStackTrace()
            } catch (e: UnsupportedCharsetException) {
                Application.analytics.exception(e)
                e.printStackTrace()
            }
        }

        // Then guess the encoding
        if (content == null) {
            // If the detector reports nothing, guessCharset returns UTF-8; only a detected name
            // the runtime rejects ends the call with onError.
            try {
                val charset = guessCharset(bytes)
                Log.i("Content Reader", "Guessed encoding: " + charset)
                content = String(bytes, charset)
            } catch (e: UnsupportedCharsetException) {
                Application.analytics.exception(e)
                callback.onError(String.format("Error: Your device does not support '%s' encoding", encoding))
                return
            } catch (e: IllegalCharsetNameException) {
                Application.analytics.exception(e)
                callback.onError(String.format("Error: File encoding '%s' is not valid", encoding))
                return
            }
        }

        callback.onSuccess(content)
    }

    /**
     * Reads the stream to its end into memory and decodes it with the guessed charset; the stream
     * is not closed here, so the caller keeps that job.
     */
    fun readInputStream(fileInputStream: FileInputStream, callback: Callback) {
        try {
            val bytes = IOUtils.toByteArray(fileInputStream)
            val charset = guessCharset(bytes)
            Log.i("Content Reader", "Guessed encoding: " + charset)
            callback.onSuccess(String(bytes, charset))
        } catch (e: IOException) {
            Application.analytics.exception(e)
            e.printStackTrace()
            callback.onError(String.format("Error: Could not read file: %s", e.toString()))
            return
        } catch (e: UnsupportedCharsetException) {
            Application.analytics.exception(e)
            callback.onError("Error: Your device does not support the files encoding")
            return
        } catch (e: IllegalCharsetNameException) {
            Application.analytics.exception(e)
            callback.onError(String.format("Error: Could not read file: %s", e.toString()))
            return
        }
    }

    //called by readZippedBase64()
    @Throws(IOException::class)
    private fun unzip(bytesZipped: ByteArray): ByteArray {
        // The whole gunzipped payload is buffered into one array; a bad gzip header or truncated
        // data surfaces as an IOException.
        val bais = ByteArrayInputStream(bytesZipped)
        val zis = GZIPInputStream(bais)

        val bytes = IOUtils.toByteArray(zis)
        zis.close()
        bais.close()
        return bytes
    }

    /**
     * Feeds all bytes to the detector in one call and finishes with dataEnd; a reported name goes
     * through Charset.forName, which can throw either declared exception, and no report means
     * UTF-8.
     */
    @Throws(UnsupportedCharsetException::class, IllegalCharsetNameException::class)
    private fun guessCharset(data: ByteArray): Charset {
        universalDetector.reset()
        universalDetector.handleData(data, 0, data.size)
        universalDetector.dataEnd()

         return if(universalDetector.detectedCharset != null) {
            val charset = Charset.forName(universalDetector.detectedCharset)
            universalDetector.reset()
            charset
        } else {
            StandardCharsets.UTF_8
        }
    }
}
