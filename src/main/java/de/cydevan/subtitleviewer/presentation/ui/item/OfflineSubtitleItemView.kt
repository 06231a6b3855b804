package de.cydevan.subtitleviewer.presentation.ui.item

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import de.cydevan.subtitleviewer.domain.model.Subtitle

class OfflineSubtitleItemView(context: Context) : RelativeLayout(context) {

    private var subtitle: Subtitle? = null
    lateinit var name: TextView
    private var onDeleteListener: OnDeleteListener? = null

    fun bind(subtitle: Subtitle, onDeleteListener: OnDeleteListener) {
        name.text = subtitle.fileName
        this.subtitle = subtitle
        this.onDeleteListener = onDeleteListener
    }

    @Suppress("unused")
    internal fun onDeleteButtonClicked() {
        onDeleteListener!!.onDelete(subtitle!!)
    }

    interface OnDeleteListener {
        fun onDelete(subtitle: Subtitle)
    }
}
