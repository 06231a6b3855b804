/*
 * Keeps search suggestions sorted by ascending relevance as they arrive one at a time. Each insert
 * or clear is announced with item-level change events rather than a full refresh. A click hands
 * over the suggestion at the row's adapter position, read when the click happens.
 */
package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.content.Context
import android.view.ViewGroup

import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.presentation.ui.item.SuggestionItemView
import de.cydevan.subtitleviewer.presentation.ui.item.SuggestionItemView_

import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext

@EBean
open class SuggestionAdapter : RecyclerViewAdapterBase<Suggestion, SuggestionItemView>() {

    interface SuggestionClickListener {

        fun onSuggestionSelected(suggestion: Suggestion)
    }

    @RootContext
    lateinit var context: Context
    private var clickListener: SuggestionClickListener? = null

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): SuggestionItemView {
        return SuggestionItemView_.build(context)
    }

    override fun onBindViewHolder(holder: ViewWrapper<SuggestionItemView>, position: Int) {
        holder.view.bind(items[position])
        // The position is read at click time, so the suggestion still matches the row after later
        // inserts have moved it.
        holder.view.setOnClickListener { clickListener?.onSuggestionSelected(items[holder.adapterPosition]) }
    }

    fun setClickListener(listener: SuggestionClickListener) {
        this.clickListener = listener
    }

    /**
     * Adds a suggestion sorted by relevance without calling `notifyDataSetChanged`.

     * @param suggestion The Suggestion to add.
     */
    fun add(suggestion: Suggestion) {
        val count = items.size
        for (i in 0..count - 1) {
            // Strict < places a new suggestion after existing ones of equal relevance. With
            // relevances [1, 3, 3], a new 3 finds no index and is appended at 3, while a new 2
            // goes in at index 1.
            if (suggestion.relevance < items[i].relevance) {
                items.add(i, suggestion)
                notifyItemInserted(i)
                return
            }
        }
        // Reached end without comparison succeeding, add on last position
        items.add(suggestion)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Clears the item dataset and calls `notifyItemRangeRemoved` AFTER the dataset has
     * been cleared.
     */
    fun clear() {
        val count = items.size
        items.clear()
        notifyItemRangeRemoved(0, count)
    }
}
