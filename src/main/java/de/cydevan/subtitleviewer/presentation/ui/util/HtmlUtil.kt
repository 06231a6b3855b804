/*
 * Parses an HTML string into styled text. It uses legacy mode on API 24 (N) and later, and the
 * deprecated one-argument call on older versions.
 */
package de.cydevan.subtitleviewer.presentation.ui.util

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtil {
    fun fromHtml(string: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(string)
        }
    }
}
