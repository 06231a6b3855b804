/*
 * Shows a stored subtitle's file name with a delete button. bind keeps the subtitle and listener
 * in fields so that the generated click handler can hand that subtitle back later. A click before
 * bind throws through the !! checks.
 */
package de.cydevan.subtitleviewer.presentation.ui.item

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Subtitle
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.item_offline_subtitle)
open class OfflineSubtitleItemView(context: Context) : RelativeLayout(context) {

    private var subtitle: Subtitle? = null
    @ViewById lateinit var name: TextView
    private var onDeleteListener: OnDeleteListener? = null

    fun bind(subtitle: Subtitle, onDeleteListener: OnDeleteListener) {
        name.text = subtitle.fileName
        this.subtitle = subtitle
        this.onDeleteListener = onDeleteListener
    }

    @Suppress("unused")
    @Click(R.id.buttonDelete)
    internal fun onDeleteButtonClicked() {
        // This passes the subtitle from the latest bind, so a reused view deletes whatever it
        // currently shows.
        onDeleteListener!!.onDelete(subtitle!!)
    }

    interface OnDeleteListener {
        fun onDelete(subtitle: Subtitle)
    }
}
