/*
 * Shows a TextView with the given text, or hides it together with a companion view when the text
 * is null or empty.
 */
package de.cydevan.subtitleviewer.presentation.ui.util

import android.view.View
import android.widget.TextView

object TextUtils {

  fun setTextOrHide(textView: TextView, text: String?, viewToHide: View) {
    val hide = text == null || text.length == 0
    textView.visibility = if (hide) View.GONE else View.VISIBLE
    viewToHide.visibility = if (hide) View.GONE else View.VISIBLE
    if (!hide) {
      textView.text = text
    }
  }

}
