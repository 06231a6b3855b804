/*
 * Lists saved subtitles in a RecyclerView, building rows from the context that AndroidAnnotations
 * injects through @RootContext. Clicking a row passes its subtitle to the Listener given to
 * setListener. A row's delete callback lands in onDelete, which removes that subtitle from the
 * list.
 */
package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.content.Context
import android.view.ViewGroup

import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.presentation.ui.item.OfflineSubtitleItemView
import de.cydevan.subtitleviewer.presentation.ui.item.OfflineSubtitleItemView_

import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext

@EBean
open class OfflineSubtitlesAdapter : RecyclerViewAdapterBase<Subtitle, OfflineSubtitleItemView>(),
        OfflineSubtitleItemView.OnDeleteListener {

    interface Listener {

        fun onSubtitleSelected(subtitle: Subtitle)

        fun onSubtitleDeleted(subtitle: Subtitle)
    }

    @RootContext
    lateinit var context: Context
    private var listener: Listener? = null

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: ViewWrapper<OfflineSubtitleItemView>, position: Int) {
        holder.view.bind(items[position], this)
        holder.view.setOnClickListener { listener?.onSubtitleSelected(items[position]) }
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): OfflineSubtitleItemView {
        return OfflineSubtitleItemView_.build(context)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onDelete(subtitle: Subtitle) {
        // setListener must have been called first. The Listener hears of the deletion before the
        // item leaves the list, and then every row is redrawn.
        listener!!.onSubtitleDeleted(subtitle)
        items.remove(subtitle)
        notifyDataSetChanged()
    }
}
