/*
 * Parses SRT text into Sub entries whose times are milliseconds from midnight UTC. parse walks a
 * Scanner block by block. For each block it drops the first non-empty line, splits the next line
 * on the arrow delimiter and parses both times with one shared SimpleDateFormat. It then joins the
 * following text lines with <br> until a blank line. The returned list opens with a placeholder
 * Sub, so real entries start at id 1 and each list index equals its id. getNextNonEmptyLine skips
 * the blank lines between blocks.
 */
package de.cydevan.subtitleviewer.domain.parser

import de.cydevan.subtitleviewer.domain.model.Sub
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Scanner
import java.util.TimeZone

class SrtParser : Parser {

    companion object {
        private const val FIRST_SUB = "<b>...</b>"
        private const val TIMESTAMP_DELIMITER = "-->"
        /**
         * Shared by every SrtParser instance; the init block sets UTC so a parsed Date's time is
         * the offset from midnight, e.g. 00:01:02,500 gives 60000 + 2000 + 500 = 62500.
         */
        private val TIMESTAMP_FORMAT: SimpleDateFormat = SimpleDateFormat("hh:mm:ss,SSS")
        private const val OUTPUT_LINE_DELIMITER = "<br>"
        private const val TIMESTAMP_INVALID_CHARACTERS = "[^[0-9:,]]"

        init {
            TIMESTAMP_FORMAT.timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    @Throws(ParseException::class)
    override fun parse(data: String): MutableList<Sub> {
        // The placeholder has id 0, zero start and end, and FIRST_SUB as its text, so the list is
        // never empty even for input with no blocks.
        val subs = LinkedList<Sub>().apply {
            // Placeholder first sub
            add(0, Sub(0, 0, 0, FIRST_SUB))
        }

        val scanner = Scanner(data)
        val content = StringBuilder()
        var index = 1
        // The first non-empty line of each block (the ID) is skipped here
        while (scanner.hasNextLine() && getNextNonEmptyLine(scanner) != null) {
            val line = getNextNonEmptyLine(scanner)
            // The loop condition already consumed the ID line, so this is the timestamp line; null
            // means the input ended right after an ID.
            if (line == null) {
                break
            }

            // For 00:00:01,000 --> 00:00:02,500 this gives two parts, each with a stray space that
            // the trim below removes.
            val timestampsString = line.split(TIMESTAMP_DELIMITER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // DateFormat.parse throws ParseException when the start cannot be read, which leaves
            // parse through its declared exception.
            val start = TIMESTAMP_FORMAT.parse(timestampsString[0].trim { it <= ' ' }.replace(TIMESTAMP_INVALID_CHARACTERS.toRegex(), ""))

            if (start != null) {
                var to: Date? = null
                // A line without the delimiter yields only a start, and the Sub below then uses
                // the start as its end too.
                if (timestampsString.size > 1) {
                    to = TIMESTAMP_FORMAT.parse(timestampsString[1].trim { it <= ' ' }.replace(TIMESTAMP_INVALID_CHARACTERS.toRegex(), "")) ?: continue
                }

                // One builder is reused across blocks, so it must be cleared before each block's
                // text.
                content.setLength(0)
                // Text lines are trimmed and joined until a blank line or the end of input, e.g.
                // Hello and World become Hello<br>World; a block with no text gives empty content.
                while (scanner.hasNextLine()) {
                    val line = scanner.nextLine().trim()
                    if (line.isEmpty()) {
                        break
                    }
                    if (content.isNotEmpty()) {
                        content.append(OUTPUT_LINE_DELIMITER)
                    }
                    content.append(line)
                }
                // For the sample block above this adds Sub(1, 1000, 2500, Hello<br>World).
                subs.add(Sub(
                        id = index,
                        startTimeMillis = start.time,
                        endTimeMillis = to?.time ?: start.time,
                        content = content.toString()
                ))
                // Only emitted entries advance the counter, so ids stay consecutive when a block
                // is skipped by the continue above.
                index++
            }
        }

        scanner.close()
        return subs


    }

    private fun generateFakeContent(): String {
        val fakeData = StringBuilder()

        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.time = Date(0)

        var i = 1
        while (i < 1000.0 + Math.random() * 1000.0) {
            fakeData.append(i).append("\n") // ID

            val from = calendar.time

            fakeData.append(TIMESTAMP_FORMAT.format(from)).append(" ") // Start
            fakeData.append(TIMESTAMP_DELIMITER).append(" ") // Delimiter
            calendar.add(Calendar.MILLISECOND, (Math.random() * 3000).toInt())
            fakeData.append(TIMESTAMP_FORMAT.format(calendar.time)).append("\n") // End

            val simpleDateFormat = SimpleDateFormat("hh:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            fakeData.append(simpleDateFormat.format(from)).append("\n")

            calendar.add(Calendar.MILLISECOND, (Math.random() * 5000).toInt())

            if (Math.random() > 0.5) {
                val loremIpsum = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Pellentesque dapibus at augue sed vehicula. Maecenas laoreet mattis ante eget bibendum. Pellentesque in facilisis arcu. Suspendisse pretium diam gravida placerat finibus. In at ligula mi. Integer sagittis euismod malesuada. Vivamus quis mollis tellus."
                val randomIndex = (1 + Math.random() * 50).toInt()
                val randomLoremIpsum = loremIpsum.substring(0, randomIndex)
                fakeData.append(randomLoremIpsum).append("\n")
            }

            if (Math.random() > 0.9) { //Sometimes 2 texts
                val loremIpsum = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Pellentesque dapibus at augue sed vehicula. Maecenas laoreet mattis ante eget bibendum. Pellentesque in facilisis arcu. Suspendisse pretium diam gravida placerat finibus. In at ligula mi. Integer sagittis euismod malesuada. Vivamus quis mollis tellus."
                val randomIndex = (1 + Math.random() * 50).toInt()
                val randomLoremIpsum = loremIpsum.substring(0, randomIndex)
                fakeData.append(randomLoremIpsum).append("\n")
            }

            if (Math.random() > 0.98) { //Sometimes 3 texts
                val loremIpsum = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Pellentesque dapibus at augue sed vehicula. Maecenas laoreet mattis ante eget bibendum. Pellentesque in facilisis arcu. Suspendisse pretium diam gravida placerat finibus. In at ligula mi. Integer sagittis euismod malesuada. Vivamus quis mollis tellus."
                val randomIndex = (1 + Math.random() * 50).toInt()
                val randomLoremIpsum = loremIpsum.substring(0, randomIndex)
                fakeData.append(randomLoremIpsum).append("\n")
            }

            fakeData.append("\n\n")

            i++
        }

        return fakeData.toString()
    }

    private fun containsAds(content: String): Boolean {
        return content.toLowerCase().contains(".com")
    }

    /**
     * Returns the first line that is non-empty after trimming, or null at the end of input, which
     * stops parse's loop.
     */
    private fun getNextNonEmptyLine(scanner: Scanner): String? {
        while (scanner.hasNextLine()) {
            val line = scanner.nextLine().trim()
            if (line.isNotEmpty()) {
                return line
            }
        }

        return null
    }
}
