/*
 * Shows a subtitle track as a scrolling list and passes each user action to a
 * ViewSubtitlesPresenter, which calls back through the View methods here to update the list, the
 * play/pause icon, brightness, font size and the search widgets. AndroidAnnotations fills in the
 * extras and beans, then calls registerListener after injection and init after the views are
 * bound. init builds the presenter and starts loading, so every presenter!! use assumes init has
 * already run. The controls and toolbar share one show/hide cycle: showControls cancels any
 * pending or running hide and can schedule hideControls after a delay, while an open search or
 * open advanced controls keep them on screen.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.PowerManager
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.presentation.presenters.ViewSubtitlesPresenter
import de.cydevan.subtitleviewer.presentation.presenters.impl.ViewSubtitlesPresenterImpl
import de.cydevan.subtitleviewer.presentation.ui.adapter.SubAdapter
import de.cydevan.subtitleviewer.presentation.ui.tts.TextToSpeech
import de.cydevan.subtitleviewer.presentation.ui.util.ErrorDialog
import de.cydevan.subtitleviewer.presentation.ui.util.FastScroller
import de.cydevan.subtitleviewer.presentation.ui.util.SubsLayoutManager
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl
import de.cydevan.subtitleviewer.storage.SubtitleRepositoryImpl
import de.cydevan.subtitleviewer.threading.MainThreadImpl

import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.AfterTextChange
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The class is open because AndroidAnnotations generates a subclass of it that does the injection
 * and view binding and calls the annotated hooks.
 */
@EActivity(R.layout.activity_view_subtitles)
open class ViewSubtitlesActivity : AppCompatActivity(), ViewSubtitlesPresenter.View, SubAdapter.SubClickListener, FastScroller.OnScrollListener {

    // Data
    @Extra lateinit var subtitleFilePath: String
    /**
     * Id, encoding and format are read only when no file path extra was supplied, so a caller must
     * pass either the path or all three of these.
     */
    @Extra lateinit var subtitleId: String
    @Extra lateinit var subtitleEncoding: String
    @Extra lateinit var subtitleFormat: String

    // Business logic
    @Bean lateinit var subtitleRepository: SubtitleRepositoryImpl
    /**
     * Stays null until init runs; every later presenter!! call throws if an event arrives before
     * the views are bound.
     */
    private var presenter: ViewSubtitlesPresenter? = null

    // State
    private var searchIsOpen : Boolean = false

    // UI
    @Bean lateinit var adapter: SubAdapter
    /**
     * Created while the activity is constructed, so it posts to the main thread; it only carries
     * hideControlsRunnable, which lets showControls clear it wholesale.
     */
    private val hideControlsHandler: Handler = Handler()
    @ViewById lateinit var toolbar: Toolbar
    @ViewById lateinit var list: RecyclerView
    @ViewById lateinit var scroller: FastScroller
    @ViewById lateinit var progressBar: View
    @ViewById lateinit var controls: View
    @ViewById lateinit var advancedControls: View
    @ViewById lateinit var buttonToggleAdvancedControls: ImageButton
    @ViewById lateinit var buttonPlayPause: ImageButton
    @ViewById lateinit var buttonReCenter: FloatingActionButton
    @ViewById lateinit var buttonDecreaseFontSize: View
    @ViewById lateinit var buttonIncreaseBrightness: View
    @ViewById lateinit var buttonDecreaseBrightness: View
    @ViewById lateinit var darkener: View
    @ViewById lateinit var searchText: EditText
    @ViewById lateinit var searchResultCountText: TextView
    @ViewById lateinit var previousSearchResult: ImageButton
    @ViewById lateinit var nextSearchResult: ImageButton
    @ViewById lateinit var buttonSearch: ImageButton

    // Handles
    private val hideControlsRunnable = Runnable { hideControls() }
    /**
     * Non-null only while a hide animation runs, so showControls can cancel it; both listener
     * callbacks reset it to null.
     */
    private var hideControlsAnimator: AnimatorSet? = null

    companion object {
        /**
         * Milliseconds the controls stay visible after showControls(true) before hideControls
         * runs.
         */
        private const val HIDE_CONTROLS_DELAY: Int = 2000
        /**
         * Milliseconds for each scale and fade animation, used both for showing and for hiding.
         */
        private const val ANIMATION_DURATION : Int = 100
        /**
         * Shared by all instances and used for the fast-scroll bubble; init switches it to UTC so
         * a subtitle offset in milliseconds prints as elapsed time rather than local clock time.
         */
        @SuppressLint("SimpleDateFormat")
        private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss")
    }

    /**
     * Runs after the bean injection and before the views exist, so the adapter already reports
     * taps to onSubSelected by the time the list shows items.
     */
    @AfterInject
    internal fun registerListener() {
        adapter.setClickListener( this )
    }

    /**
     * Runs once the views are bound: it builds the presenter with its executor, main thread,
     * repositories and text-to-speech engine, then sets up the toolbar, list and fast scroller,
     * and finally starts loading the subtitle.
     */
    @AfterViews
    internal fun init() {

        // One settings instance feeds both the presenter and the text-to-speech language, so both
        // read the same stored values.
        val settingsRepository = SettingsRepositoryImpl( this )

        presenter = ViewSubtitlesPresenterImpl(
                ThreadExecutor.getInstance(),
                MainThreadImpl.getInstance(),
                subtitleRepository,
                settingsRepository,
                TextToSpeech( this, settingsRepository.language ),
                this
        )

        // With UTC, 3723000 ms formats as "01:02:03"; HH wraps after a day, so 90000000 ms (25
        // hours) shows as "01:00:00".
        timeFormat.timeZone = TimeZone.getTimeZone("UTC")

        setSupportActionBar( toolbar )
        supportActionBar?.setDisplayHomeAsUpEnabled( true )

        // The list needs its layout manager and adapter before the scroller is attached, because
        // the scroller is bound to this list.
        list.layoutManager = SubsLayoutManager( this )
        list.adapter = adapter

        scroller.setRecyclerView( list )
        scroller.setOnScrollListener( this )

        // Files need to be parsed
        try {
            // Reading the lateinit subtitleFilePath throws UninitializedPropertyAccessException
            // when the extra was never set, and that exception chooses the branch below.
            presenter!!.openLocalFile(subtitleFilePath)
        }
        catch(e: UninitializedPropertyAccessException) {
            // Files are already parsed
            val subtitle = Subtitle()
            // This branch reads the other three lateinit extras, so it throws in turn if those are
            // missing as well.
            subtitle.id = subtitleId
            subtitle.encoding = subtitleEncoding
            subtitle.format = subtitleFormat
            // Loads the content of an already parsed subtitle by id instead of parsing a file.
            presenter!!.getSubtitleContent( subtitle )
        }
    }

    /**
     * Applies the immersive flags on every return to the foreground, so the status and navigation
     * bars are hidden again after the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        // Hide status bar and navigation bar
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                // IMMERSIVE_STICKY lets a swipe show the bars for a moment; they hide again
                // without the activity being told.
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onPause() {
        super.onPause()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // isInteractive is false when the pause came from the screen turning off, so leaving the
        // activity any other way does not call onScreenOff.
        if(!powerManager.isInteractive) {
            presenter!!.onScreenOff()
        }
    }

    /**
     * Both back and up navigation call stop on the presenter; here it runs after the default
     * handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        presenter!!.stop()
    }

    /**
     * Up navigation stops the presenter before the default handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        presenter!!.stop()
        return super.onSupportNavigateUp()
    }

    // List is hidden and progress is shown
    override fun showProgress() {
        list.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    // List is shown and progress is hidden
    override fun hideProgress() {
        progressBar.visibility = View.GONE
        list.visibility = View.VISIBLE
    }

    /**
     * The error text decides the dialog: a message that contains "parse" in any letter case gives
     * the parse dialog, whose OK closes the activity, while any other error leaves the user on
     * this screen.
     */
    override fun showError(message: String) {
        if(message.toLowerCase().contains("parse")) {
            // Show a dialog explaining that the selected file can't be parsed
            ErrorDialog.Builder(this)
                .setTitle(R.string.parse_error_title)
                .setMessage(getString(R.string.parse_error_message, message))
                .setPositiveButton( android.R.string.ok) { _: DialogInterface, _: Int ->
                    finish()
                }
                .show()
        }
        else {
            // Just show a simple dialog with the error message
            ErrorDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton( android.R.string.ok, null )
                .show()
        }
    }

    override fun showSubs(subs: List<Sub>) {
        adapter.setItems( subs )
    }

    /**
     * The flags go straight to the adapter, which decides how subtitles before and after the
     * active one are shown.
     */
    override fun setShowPreviousAndFutureSubs(showPreviousSubs: Boolean, showFutureSubs: Boolean) {
        adapter.setShowPreviousSubs( showPreviousSubs )
        adapter.setShowFutureSubs( showFutureSubs )
    }

    /**
     * Smooth scrolling animates through the items between, while scrollToPosition jumps straight
     * there.
     */
    override fun goToSub(position: Int, scrollSmoothly: Boolean) {
        if (scrollSmoothly) {
            list.smoothScrollToPosition(position)
        } else {
            list.scrollToPosition(position)
        }
    }

    override fun showActiveSub(position: Int) {
        adapter.setActiveSubPosition( position )
    }

    /**
     * The icon morphs from the state it shows now to the new one; if the animated drawable can't
     * be created, the icon stays as it is.
     */
    override fun showIsPlaying(isPlaying: Boolean) {
        // Try to animate to next state
        AnimatedVectorDrawableCompat.create(this, if (isPlaying) R.drawable.play_to_pause_anim else R.drawable.pause_to_play_anim)?.let { nextImage ->
            buttonPlayPause.setImageDrawable(nextImage)
            nextImage.start()
        }

        // If we're paused, we don't wanna show a selected sub
        if(!isPlaying) {
            // Pausing removes the highlight, and the next showActiveSub sets it again.
            adapter.clearActiveSub()
        }
    }

    override fun showControls(delayHide: Boolean) {
        // Cancel pending hide controls operations, and a running hide, which leaves them hidden
        hideControlsHandler.removeCallbacksAndMessages(null)
        // Cancelling a running hide fires its listener, which sets the views INVISIBLE, so the
        // visibility check below then runs the show animation from zero.
        hideControlsAnimator?.cancel()

        // If the controls are hidden, show them
        if(controls.visibility != View.VISIBLE) {
            // Controls and toolbar scale and fade in together over ANIMATION_DURATION.
            val animatorSet = AnimatorSet()

            // The controls grow upward from their bottom edge, and the toolbar, with pivotY 0,
            // grows down from its top edge.
            controls.pivotY = controls.height.toFloat()
            controls.visibility = View.VISIBLE
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(controls, View.SCALE_Y, 0f, 1f).setDuration(ANIMATION_DURATION.toLong()),
                ObjectAnimator.ofFloat(controls, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION.toLong()),

                ObjectAnimator.ofFloat(toolbar, View.SCALE_Y, 0f, 1f).setDuration(ANIMATION_DURATION.toLong()),
                ObjectAnimator.ofFloat(toolbar, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION.toLong())
            )
            toolbar.pivotY = 0f
            toolbar.visibility = View.VISIBLE
            // The views are made VISIBLE before starting, so the animation begins from alpha 0 and
            // scale 0.
            animatorSet.start()
        }

        // If we want the controls to be hidden automatically, add a delayed action to cancel this
        if(delayHide) {
            // Each call has already cleared the handler, so repeated calls restart the 2000 ms
            // countdown rather than stacking hides.
            hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY.toLong())
        }
    }

    /**
     * show() and hide() on the floating action button animate it in and out.
     */
    override fun showReCenterButton(visible: Boolean) {
        if(visible) {
            buttonReCenter.show()
        }
        else {
            buttonReCenter.hide()
        }
    }

    /**
     * Does nothing while the advanced controls or the search field are open, so neither can vanish
     * while the user is working with it.
     */
    override fun hideControls() {
        if(advancedControls.visibility != View.VISIBLE && !searchIsOpen) {
            // The animation is kept in a field so that showControls can cancel it midway.
            hideControlsAnimator = AnimatorSet()
            hideControlsAnimator!!.playTogether(
                ObjectAnimator.ofFloat(controls, View.SCALE_Y, 1f, 0f).setDuration(ANIMATION_DURATION.toLong()),
                ObjectAnimator.ofFloat(controls, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION.toLong()),
                ObjectAnimator.ofFloat(toolbar, View.SCALE_Y, 1f, 0f).setDuration(ANIMATION_DURATION.toLong()),
                ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION.toLong())
            )
            // The end and cancel callbacks do the same work, so a hide always finishes with both
            // views INVISIBLE and the field cleared.
            hideControlsAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    // INVISIBLE rather than GONE keeps the space of both views in the layout, so
                    // the list doesn't jump when they hide.
                    controls.visibility = View.INVISIBLE
                    toolbar.visibility = View.INVISIBLE

                    hideControlsAnimator = null
                }
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)

                    controls.visibility = View.INVISIBLE
                    toolbar.visibility = View.INVISIBLE

                    hideControlsAnimator = null
                }
            })
            hideControlsAnimator!!.start()
        }
    }

    /**
     * A tap while the controls are hidden only brings them back with the auto-hide; a sub is
     * selected only by a tap while they are visible.
     */
    override fun onSubSelected(position: Int) {
        if(controls.visibility != View.VISIBLE) {
            showControls( true )
        }
        else {
            Application.analytics.click( this, "sub selected: $position" )
            presenter!!.onSubSelected( position )
        }
    }

    override fun onScroll(centerPosition: Int) {
        // The bubble shows the start time of the subtitle at the centre of the list, formatted by
        // the UTC time format from init.
        scroller.setBubbleText(timeFormat.format(Date(adapter.get(centerPosition).startTimeMillis)))
    }

    /**
     * Forwards the raw scroll state so the presenter can react to the user dragging the list.
     */
    override fun onScrollStateChange(state: Int) {
        presenter!!.onScrollStateChanged(state)
    }

    @Click(R.id.buttonPrevious)
    internal fun onPreviousButtonClicked() {
        Application.analytics.click( this, "previous" )
        presenter!!.onPreviousButtonClicked()
    }

    @Click(R.id.buttonPlayPause)
    internal fun onPlayPauseButtonClicked() {
        Application.analytics.click( this, "play/pause" )
        presenter!!.onPlayPauseButtonClicked()
    }

    @Click(R.id.buttonNext)
    internal fun onNextButtonClicked() {
        Application.analytics.click( this, "next" )
        presenter!!.onNextButtonClicked()
    }

    @Click(R.id.buttonReCenter)
    internal fun onReCenterButtonClicked() {
        Application.analytics.click( this, "recenter" )
        presenter!!.reCenter()
    }

    @Click(R.id.buttonIncreaseFontSize)
    internal fun onIncreaseFontSizeButtonClicked() {
        Application.analytics.click( this, "increase font size" )
        presenter!!.onIncreaseFontSizeButtonClicked()
    }

    @Click(R.id.buttonDecreaseFontSize)
    internal fun onDecreaseFontSizeButtonClicked() {
        Application.analytics.click( this, "decrease font size" )
        presenter!!.onDecreaseFontSizeButtonClicked()
    }

    @Click(R.id.buttonIncreaseBrightness)
    internal fun onIncreaseBrightnessButtonClicked() {
        Application.analytics.click( this, "increase brightness" )
        presenter!!.onIncreaseBrightnessButtonClicked()
    }

    @Click(R.id.buttonDecreaseBrightness)
    internal fun onDecreaseBrightnessButtonClicked() {
        Application.analytics.click( this, "decrease brightness" )
        presenter!!.onDecreaseBrightnessButtonClicked()
    }

    @Click(R.id.buttonSpeed)
    internal fun onSpeedButtonClicked() {
        Application.analytics.click( this, "speed" )
        presenter!!.onChangeSpeedButtonClicked()
    }

    /**
     * Labels are listed in the same order as the Speed constants, because the checked index is the
     * current ordinal and a chosen index is mapped back through Speed.values(); a new constant
     * needs a label at the matching place.
     */
    override fun showChangeSpeedDialog(currentSpeed: SettingsRepository.Speed) {
        AlertDialog.Builder(this)
            .setTitle(R.string.change_speed)
            .setSingleChoiceItems(
                arrayOf(
                    getString(R.string.speed_slower),
                    getString(R.string.speed_normal),
                    getString(R.string.speed_faster)
                ),
                currentSpeed.ordinal,
                { dialog: DialogInterface, which: Int ->
                    Application.analytics.click( this, "speed ${SettingsRepository.Speed.values()[which]}" )
                    // With the order slower, normal, faster, which = 2 selects values()[2], the
                    // third constant.
                    presenter!!.onSpeedSelected( SettingsRepository.Speed.values()[which] )
                    dialog.dismiss()
                }
            )
            .show()
    }

    /**
     * Disables and dims each brightness button once its limit is reached, and fades an overlay
     * over the screen to darken it.
     */
    override fun setBrightness(brightness: Float) {
        buttonIncreaseBrightness.isEnabled = brightness < SettingsRepository.MAXIMUM_BRIGHTNESS
        buttonIncreaseBrightness.alpha = if(brightness < SettingsRepository.MAXIMUM_BRIGHTNESS) 1f else 0.5f
        buttonDecreaseBrightness.isEnabled = brightness > SettingsRepository.MINIMUM_BRIGHTNESS
        buttonDecreaseBrightness.alpha = if(brightness > SettingsRepository.MINIMUM_BRIGHTNESS) 1f else 0.5f

        // Overlay opacity is the inverse of brightness: 1 leaves the screen clear, and 0.7 gives
        // an overlay at 0.3 opacity.
        darkener.alpha = 1f - brightness

        Log.i("Brightness", brightness.toString())
    }

    override fun setFontSize(fontSize: Int) {
        // Only the decrease button has a limit applied here; the size itself is passed on to the
        // adapter.
        buttonDecreaseFontSize.isEnabled = fontSize > SettingsRepository.MINIMUM_FONT_SIZE
        buttonDecreaseFontSize.alpha = if(fontSize > SettingsRepository.MINIMUM_FONT_SIZE) 1f else 0.5f
        adapter.setFontSize( fontSize )
    }

    /**
     * Shows the counter and the arrows; the arrows are enabled only with more than one result, so
     * with zero or one result they show but are dimmed.
     */
    override fun showSearchResults(searchResults: List<Sub>) {
        searchResultCountText.visibility = View.VISIBLE
        previousSearchResult.visibility = View.VISIBLE
        nextSearchResult.visibility = View.VISIBLE

        previousSearchResult.isEnabled = searchResults.size > 1
        // imageAlpha uses 0 to 255, so 50 is the dimmed look of a disabled arrow.
        previousSearchResult.imageAlpha = if(searchResults.size > 1) 255 else 50
        nextSearchResult.isEnabled = searchResults.size > 1
        nextSearchResult.imageAlpha = if(searchResults.size > 1) 255 else 50
    }

    /**
     * GONE removes the counter and arrows from the layout, unlike the INVISIBLE used for the
     * controls.
     */
    override fun hideSearchResults() {
        searchResultCountText.visibility = View.GONE
        previousSearchResult.visibility = View.GONE
        nextSearchResult.visibility = View.GONE
    }

    /**
     * The string resource fills in the current position and the total, for example 3 and 12.
     */
    override fun showSearchResultPosition(currentSearchResultPosition: Int, totalSearchResultCount: Int) {
        searchResultCountText.text = getString(R.string.search_result_count, currentSearchResultPosition, totalSearchResultCount)
    }

    @Click(R.id.previousSearchResult)
    internal fun onPreviousSearchResultButtonClicked() {
        Application.analytics.click( this, "previous search result" )
        presenter!!.onPreviousSearchResultButtonClicked()
    }

    @Click(R.id.nextSearchResult)
    internal fun onNextSearchResultButtonClicked() {
        Application.analytics.click( this, "next search result" )
        presenter!!.onNextSearchResultButtonClicked()
    }

    @Click(R.id.buttonToggleAdvancedControls)
    internal fun onToggleAdvancedControls() {
        // While the advanced panel is VISIBLE, hideControls won't run, so the controls stay up
        // until the panel is closed.
        if(advancedControls.visibility == View.VISIBLE) {
            Application.analytics.click( this, "hide advanced controls" )
            advancedControls.visibility = View.GONE
            buttonToggleAdvancedControls.setImageResource(R.drawable.ic_expand_less_black_24dp)
            // The presenter is told only when the panel closes; opening it only changes the views
            // here.
            presenter!!.onHideAdvancedControls()
        }
        else {
            Application.analytics.click( this, "show advanced controls" )
            // The icon shows which way the panel will move on the next tap.
            advancedControls.visibility = View.VISIBLE
            buttonToggleAdvancedControls.setImageResource(R.drawable.ic_expand_more_black_24dp)
        }
    }

    @Click(R.id.buttonSearch)
    internal fun toggleSearch() {
        // searchIsOpen is also read by hideControls, so while search is open the controls stay on
        // screen.
        searchIsOpen = !searchIsOpen
        Application.analytics.click( this, if(searchIsOpen) "show search" else "hide search" )
        searchText.visibility = if(searchIsOpen) View.VISIBLE else View.GONE

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(searchIsOpen) {
            // requestFocus returns true if the search text actually received focus
            if(searchText.requestFocus()) {
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                inputMethodManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        else {
            // Clearing the text fires the after-change handler, so the presenter gets an empty
            // query before onSearchClosed.
            searchText.setText("")
            presenter!!.onSearchClosed()
            // The keyboard is hidden through whichever view has focus, and nothing is done when no
            // view has focus.
            currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }

        // Try to animate to next state
        AnimatedVectorDrawableCompat.create(this, if (searchIsOpen) R.drawable.search_to_close_anim else R.drawable.close_to_search_anim)?.let { nextImage ->
            buttonSearch.setImageDrawable(nextImage)
            nextImage.start()
        }
    }

    /**
     * Called after each edit of the search field, and also when toggleSearch clears it.
     */
    @AfterTextChange(R.id.searchText)
    fun onSearchTextChange(editable: Editable) {
        // The whole current text is sent each time, not the change alone.
        presenter!!.onSearchQueryChange( editable.toString() )
    }
}
