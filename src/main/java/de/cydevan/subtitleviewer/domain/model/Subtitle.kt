/*
 * Mutable holder for a subtitle file's metadata, its parsed Sub entries and a download link. Every
 * field starts as null or 0.
 */
package de.cydevan.subtitleviewer.domain.model

class Subtitle {
    var id: String? = null
    var fileName: String? = null
    var format: String? = null
    var fps: String? = null
    var cd: Int = 0
    var encoding: String? = null
    var languageName: String? = null
    var totalCDs: Int = 0
    var type: String? = null
    var subs: List<Sub>? = null
    var downloadLink: String? = null

    /**
     * Leaves out id, subs and downloadLink, and prints the remaining metadata fields in a fixed
     * order.
     */
    override fun toString(): String {
        return "Subtitle{" + "fileName='" + fileName + '\'' + ", format='" + format + '\'' + ", fps='" + fps +
                '\'' + ", cd=" + cd + ", encoding='" + encoding + '\'' + ", languageName='" +
                languageName + '\'' + ", totalCDs=" + totalCDs + ", type='" + type + '\'' + '}'
    }
}
