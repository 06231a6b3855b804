/*
 * Shows one subtitle entry as HTML-formatted text. Its colour depends on the active and visible
 * flags, and its size comes from the entry's own fontSize.
 */
package de.cydevan.subtitleviewer.presentation.ui.item

import android.content.Context
import android.util.TypedValue
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.presentation.ui.util.HtmlUtil
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.item_sub)
open class SubItemView(context: Context) : RelativeLayout(context) {

    @ViewById lateinit var content: TextView

    fun bind(sub: Sub, active: Boolean, visible: Boolean) {
        content.text = HtmlUtil.fromHtml(sub.content)
        // A hidden entry is painted in the subtitle background colour, so the text vanishes but
        // keeps its space. A visible entry gets the highlight colour only when it is active.
        val color: Int = if (!visible) {
            R.color.viewSubtitlesBackground
        } else if (active) {
            R.color.colorSubTextActive
        } else {
            R.color.colorSubText
        }
        content.setTextColor(
            ContextCompat.getColor(content.context, color))
        // fontSize is read as scaled pixels, so the system font scale also applies.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, sub.fontSize.toFloat())
    }
}
