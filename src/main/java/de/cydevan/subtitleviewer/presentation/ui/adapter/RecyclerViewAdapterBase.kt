package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewAdapterBase<T, V : View> : RecyclerView.Adapter<ViewWrapper<V>>() {

    /**
     * Subclasses read and mutate this list directly, and getItemCount reflects its current size.
     */
    internal var items: MutableList<T> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewWrapper<V> {
        return ViewWrapper(onCreateItemView(parent, viewType))
    }

    protected abstract fun onCreateItemView(parent: ViewGroup, viewType: Int): V

    operator fun get(position: Int): T {
        return items.get(position)
    }

    open fun setItems(items: List<T>) {
        // Copies the caller's list, so later add or remove calls here never change it. Rows held
        // before are reported as removed.
        val removed = this.items.size
        this.items = items.toMutableList()
        notifyItemRangeRemoved(0, removed)
        notifyItemRangeInserted(0, items.size)
    }
}
