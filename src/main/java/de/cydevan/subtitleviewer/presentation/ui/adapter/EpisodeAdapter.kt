/*
 * Shows episodes in a RecyclerView and builds each row with EpisodeItemView_.build. Each row gets
 * its position, its episode and this adapter as its callback. Rows report back by index: a layout
 * change redraws that row, and a click goes to the outer Listener.
 */
package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.view.ViewGroup

import de.cydevan.subtitleviewer.presentation.ui.item.EpisodeItemView
import de.cydevan.subtitleviewer.presentation.ui.item.EpisodeItemView_
import de.cydevan.subtitleviewer.presentation.ui.model.Episode

class EpisodeAdapter(private val listener: EpisodeAdapter.Listener) : RecyclerViewAdapterBase<Episode, EpisodeItemView>(),
        EpisodeItemView.Listener {

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface Listener {

        fun onEpisodeSelected(position: Int)
    }

    override fun onBindViewHolder(holder: ViewWrapper<EpisodeItemView>, position: Int) {
        holder.view.bind(position, items[position], this)
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): EpisodeItemView {
        return EpisodeItemView_.build(parent.context)
    }

    /**
     * Rebinds only the row at this index, so the other rows stay as they are.
     */
    override fun onLayoutChanged(index: Int) {
        notifyItemChanged(index)
    }

    override fun onClicked(index: Int) {
        listener.onEpisodeSelected(index)
    }
}
