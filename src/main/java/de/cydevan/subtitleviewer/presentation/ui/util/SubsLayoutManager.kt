/*
 * Makes RecyclerView smooth scrolls use a fixed timing: smoothScrollToPosition starts a
 * LinearSmoothScroller whose scroll time is SCROLL_MILLIS whatever the pixel distance.
 */
package de.cydevan.subtitleviewer.presentation.ui.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SubsLayoutManager(context: Context) : LinearLayoutManager(context) {

  override fun smoothScrollToPosition(
      recyclerView: RecyclerView,
      state: RecyclerView.State?,
      position: Int
  ) {
    val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
      // dx is ignored, so a 10 px step and a 2000 px step both report 150 ms.
      override fun calculateTimeForScrolling(dx: Int): Int {
        return SCROLL_MILLIS
      }
    }
    smoothScroller.targetPosition = position
    startSmoothScroll(smoothScroller)
  }

  companion object {
    private var SCROLL_MILLIS = 150
  }

}
