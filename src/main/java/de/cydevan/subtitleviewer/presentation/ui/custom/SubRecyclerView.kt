/*
 * A RecyclerView that, after each measure pass, pads its top and bottom by half the height from
 * its height spec, so the list content starts and ends at the view's vertical middle.
 */
package de.cydevan.subtitleviewer.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class SubRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // For example, a 1000 px height spec gives 500 px of padding above and 500 px below.
        this.setPadding(0, MeasureSpec.getSize(heightSpec) / 2, 0, MeasureSpec.getSize(heightSpec) / 2)
    }

}
