/*
 * Shows subtitle lines in a RecyclerView, one of which may be marked active. Lines before or after
 * it are visible only when the matching flag is on, and with no active line every row is visible.
 * Each change to the active position, a flag or the font size redraws every row. A long press
 * copies the line's content, converted by HtmlUtil.fromHtml, to the clipboard, then vibrates
 * briefly and shows a toast. The clipboard and vibrator services are looked up after injection, so
 * the context must be injected before any row is bound.
 */
package de.cydevan.subtitleviewer.presentation.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ViewGroup
import android.widget.Toast

import com.annimon.stream.Stream

import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.presentation.ui.item.SubItemView
import de.cydevan.subtitleviewer.presentation.ui.item.SubItemView_
import de.cydevan.subtitleviewer.presentation.ui.util.HtmlUtil

import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.RootContext

@EBean
open class SubAdapter : RecyclerViewAdapterBase<Sub, SubItemView>() {

    interface SubClickListener {

        fun onSubSelected(position: Int)
    }

    @RootContext
    lateinit var context: Context

    /**
     * Null means no line is active. It is set only through setActiveSubPosition, which ignores
     * out-of-range positions.
     */
    private var activeSubPosition: Int? = null

    private var showPreviousSubs = false
    private var showFutureSubs = false

    private var clickListener: SubClickListener? = null

    private val copyVibrateMillis = 50L

    private lateinit var vibrator: Vibrator
    private lateinit var clipboardManager: ClipboardManager

    @AfterInject
    internal fun afterInject() {
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: ViewWrapper<SubItemView>, position: Int) {
        val hasActiveSub = activeSubPosition != null
        val isActiveSub = hasActiveSub && position == activeSubPosition
        val previousSubVisible = !hasActiveSub || isActiveSub || position.compareTo(
                activeSubPosition!!) < 0 && showPreviousSubs
        val futureSubVisible = !hasActiveSub || isActiveSub || position.compareTo(
                activeSubPosition!!) > 0 && showFutureSubs

        holder.view.bind(items[position], isActiveSub, previousSubVisible || futureSubVisible)
        holder.view.setOnClickListener { clickListener?.onSubSelected(position) }
        holder.view.isLongClickable = true
        holder.view.setOnLongClickListener {
            copySubToClipboard(items[position])
            true
        }
    }

    private fun copySubToClipboard(sub: Sub) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Sub content", HtmlUtil.fromHtml(sub.content)))

        // VibrationEffect exists only from API 26 (O), so older releases use the plain millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(copyVibrateMillis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(copyVibrateMillis)
        }

        Toast.makeText(context, context.getString(R.string.copied_to_clipboard_confirmation), Toast.LENGTH_SHORT).show()
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): SubItemView {
        return SubItemView_.build(context)
    }

    fun setClickListener(listener: SubClickListener) {
        this.clickListener = listener
    }

    fun setActiveSubPosition(position: Int) {
        // An out-of-range position leaves the active line unchanged, and so does any position on
        // an empty list.
        if (position >= 0 && position <= items.size - 1) {
            this.activeSubPosition = position
            notifyDataSetChanged()
        }
    }

    fun clearActiveSub() {
        this.activeSubPosition = null
        notifyDataSetChanged()
    }

    fun setShowPreviousSubs(showPreviousSubs: Boolean) {
        this.showPreviousSubs = showPreviousSubs
        notifyDataSetChanged()
    }

    fun setShowFutureSubs(showFutureSubs: Boolean) {
        this.showFutureSubs = showFutureSubs
        notifyDataSetChanged()
    }

    fun setFontSize(fontSize: Int) {
        // The size is written into each Sub object itself, so anything else holding the same
        // objects sees the change too.
        Stream.of(items).forEach { sub -> sub.fontSize = fontSize }
        notifyDataSetChanged()
    }
}
