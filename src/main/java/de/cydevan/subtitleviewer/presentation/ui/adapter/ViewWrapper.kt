/*
 * Holds a typed item view as a RecyclerView ViewHolder, exposed as view.
 */
package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewWrapper<V : View>(val view: V) : RecyclerView.ViewHolder(view)
