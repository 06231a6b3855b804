/*
 * Vertical fast-scroll track with a draggable handle and a text bubble, kept in step with a
 * RecyclerView in both directions. Dragging near the right edge moves the handle and scrolls the
 * list to the same proportion of its items. Scrolling the list moves the handle to the proportion
 * of the centre visible item. Both paths report that position to an optional OnScrollListener. The
 * controls scale and fade in when a drag starts and hide after a delay once the touch or scroll
 * ends.
 */
package de.cydevan.subtitleviewer.presentation.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.presentation.ui.adapter.SubAdapter

class FastScroller : LinearLayout {

    // fields
    private var handle: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SubAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var onScrollListener: OnScrollListener? = null

    private var bubble: View? = null
    private var bubbleText: TextView? = null

    /**
     * Only the hide animation is stored here, so a new touch can cancel it; it is cleared again
     * when it ends or is cancelled.
     */
    private var currentAnimator: AnimatorSet? = null

    /**
     * Set from a down or move event until the up event, so a drag keeps working after the finger
     * leaves the right-edge strip.
     */
    private var handleIsPressed = false

    private val hideRunnable = HideRunnable()
    /**
     * Holds the pending auto-hide; every new drag clears it with removeCallbacksAndMessages(null).
     */
    private val hideControlsHandler = Handler()
    private val scrollListener = ScrollListener()


    // constructors
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialise(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialise(context)
    }


    // initialise
    private fun initialise(context: Context) {

        this.orientation = HORIZONTAL
        clipChildren = false

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.fast_scroller, this)
        handle = findViewById(R.id.fast_scroller_handle)
        bubble = findViewById(R.id.fast_scroller_bubble)
        bubbleText = findViewById(R.id.bubble_text)

    }


    // touch events
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scroller takes the touch only if it lands within the handle's width of the right
        // edge or a drag is already under way. A down event is also taken only while the handle is
        // visible, but a move over the hidden handle is still taken and shows the controls.
        return if ((event.x >= width - handle!!.width || handleIsPressed) && (handle!!.visibility == VISIBLE || event.action != MotionEvent.ACTION_DOWN)) {
            if ((event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)) {
                handleIsPressed = true
                // The handle is placed before the list scrolls because setRecyclerViewPosition
                // reads handle.y to snap to the ends.
                setPosition(event.y)
                // Cancelling a running hide makes its cancel listener set both views invisible, so
                // the visibility check below then starts the show animation.
                currentAnimator?.cancel()
                hideControlsHandler.removeCallbacksAndMessages(null)
                setRecyclerViewPosition(event.y)
                if (handle!!.visibility == INVISIBLE) showControls()
                true
            } else if (event.action == MotionEvent.ACTION_UP) {
                handleIsPressed = false
                // After release the controls stay for HANDLE_HIDE_DELAY ms before hiding.
                hideControlsHandler.postDelayed(hideRunnable, HANDLE_HIDE_DELAY.toLong())
                true
            } else {
                super.onTouchEvent(event)
            }
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun setRecyclerViewPosition(y: Float) {

        if (recyclerView == null) return

        val itemCount = adapter!!.itemCount
        if (itemCount == 0) return

        // The proportion snaps to 0 when the handle is at the top and to 1 when its bottom is
        // within TRACK_SNAP_RANGE px of the track end, so the first and last items can be reached.
        // Otherwise it is the touch y over the view height. For example, 50 items, height 1000 and
        // y 400 give 0.4, so position 20.
        val proportion: Float
        if (handle!!.y == 0f) {
            proportion = 0f
        } else if (handle!!.y + handle!!.height >= height - TRACK_SNAP_RANGE) {
            proportion = 1f
        } else {
            proportion = y / height.toFloat()
        }
        // At proportion 1, proportion * itemCount equals itemCount, so it is clamped to the last
        // index (50 items gives 49).
        val targetPos = getValueInRange(0, itemCount - 1, (proportion * itemCount).toInt())
        recyclerView!!.scrollToPosition(targetPos)

        if (onScrollListener != null) onScrollListener!!.onScroll(targetPos)

    }

    private fun setPosition(y: Float) {

        // The fraction is not limited to 0 to 1. The clamps keep each view fully inside the track.
        // With height 1000, a handle of 100 and y 500, handle.y is 900 * 0.5 = 450.
        var position = y / height.toFloat()

        val handleHeight = handle!!.height
        handle!!.y = getValueInRange(0, height - handleHeight, ((height - handleHeight) * position).toInt()).toFloat()

        val bubbleHeight = bubble!!.height
        bubble!!.y = getValueInRange(0, height - bubbleHeight, ((height - bubbleHeight) * position).toInt()).toFloat()

    }

    /**
     * Clamps value to min..max. If max is below min, max wins.
     */
    private fun getValueInRange(min: Int, max: Int, value: Int): Int {
        return Math.min(Math.max(min, value), max)
    }


    // animations
    fun showControls() {

        // This set is not kept in currentAnimator, so a touch cannot cancel the show animation.
        val animatorSet = AnimatorSet()

        // The bubble scales out from its left edge and the handle from its right edge.
        bubble!!.pivotX = 0f
        handle!!.pivotX = handle!!.width.toFloat()


        bubble!!.visibility = VISIBLE
        handle!!.visibility = VISIBLE

        val scaleXBubbleAnimator = ObjectAnimator.ofFloat(bubble, SCALE_X, 0f, 1f).setDuration(ANIMATION_DURATION.toLong())
        val scaleXHandleAnimator = ObjectAnimator.ofFloat(handle, SCALE_X, 0f, 1f).setDuration(ANIMATION_DURATION.toLong())
        val alphaBubbleAnimator = ObjectAnimator.ofFloat(bubble, ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION.toLong())
        val alphaHandleAnimator = ObjectAnimator.ofFloat(handle, ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION.toLong())

        animatorSet.playTogether(scaleXBubbleAnimator, alphaBubbleAnimator, scaleXHandleAnimator, alphaHandleAnimator)
        animatorSet.start()

    }

    private fun hideControls() {

        currentAnimator = AnimatorSet()

        bubble!!.pivotX = 0f
        handle!!.pivotX = handle!!.width.toFloat()

        val scaleXBubbleAnimator = ObjectAnimator.ofFloat(bubble, SCALE_X, 1f, 0f).setDuration(ANIMATION_DURATION.toLong())
        val scaleXHandleAnimator = ObjectAnimator.ofFloat(handle, SCALE_X, 1f, 0f).setDuration(ANIMATION_DURATION.toLong())
        val alphaBubbleAnimator = ObjectAnimator.ofFloat(bubble, ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION.toLong())
        val alphaHandleAnimator = ObjectAnimator.ofFloat(handle, ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION.toLong())

        currentAnimator!!.playTogether(scaleXBubbleAnimator, alphaBubbleAnimator, scaleXHandleAnimator, alphaHandleAnimator)

        // End and cancel both leave the views invisible and clear currentAnimator. The invisible
        // state is what lets onTouchEvent and onScrollStateChanged show the controls again.
        currentAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                bubble!!.visibility = INVISIBLE
                handle!!.visibility = INVISIBLE
                currentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                bubble!!.visibility = INVISIBLE
                handle!!.visibility = INVISIBLE
                currentAnimator = null
            }
        })

        currentAnimator!!.start()

    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Throws unless the list already has a SubAdapter and a LinearLayoutManager attached.
        this.adapter = recyclerView.adapter as SubAdapter
        this.layoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun setBubbleText(text: String) {
        bubbleText!!.text = text
    }

    fun setOnScrollListener(onScrollListener: OnScrollListener) {
        this.onScrollListener = onScrollListener
    }


    // runnables
    private inner class HideRunnable : Runnable {
        override fun run() {
            hideControls()
        }
    }


    // scroll listener
    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {

            // The centre position is the midpoint of the first and last visible indices. When
            // nothing is visible both are -1, which gives -1 and an early return. With items 10 to
            // 20 visible out of 100, the result is 15 and the handle goes to 15% of the height.
            val currentPosition = (layoutManager!!.findFirstVisibleItemPosition() + layoutManager!!.findLastVisibleItemPosition()) / 2
            if (currentPosition < 0) return

            val proportion = currentPosition.toFloat() / layoutManager!!.itemCount
            setPosition(height.toFloat() * proportion)

            if (onScrollListener != null) onScrollListener!!.onScroll(currentPosition)

        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // A user drag on the list cancels any pending hide and shows the controls. Reaching
            // idle schedules the hide, and settling does neither.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideControlsHandler.removeCallbacksAndMessages(null)
                if (handle!!.visibility == INVISIBLE) showControls()
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                hideControlsHandler.postDelayed(hideRunnable, HANDLE_HIDE_DELAY.toLong())
            }

            if (onScrollListener != null) onScrollListener!!.onScrollStateChange(newState)

        }
    }


    // listener
    interface OnScrollListener {
        /**
         * Receives the item a handle drag jumped to, or the centre visible item while the list
         * scrolls.
         */
        fun onScroll(centerPosition: Int)

        /**
         * Receives RecyclerView scroll-state constants, only from list scrolling and not from
         * handle drags.
         */
        fun onScrollStateChange(state: Int)
    }


    /**
     * Delays and durations are in milliseconds as passed to postDelayed and setDuration.
     * TRACK_SNAP_RANGE is compared against pixel positions.
     */
    companion object {

        // constants
        private var HANDLE_HIDE_DELAY = 1000
        private var TRACK_SNAP_RANGE = 5

        private var ANIMATION_DURATION = 100
        private var SCALE_X = "scaleX"
        private var ALPHA = "alpha"

    }

}
