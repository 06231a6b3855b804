/*
 * Drives a subtitle viewing screen: it loads subtitle content, hands the subs to a playback
 * interactor and turns user input and playback callbacks into view updates. Content arrives
 * through onSubtitleRetrieved, which creates the PlaySubtitlesInteractor, so every method that
 * dereferences that interactor with !! needs a retrieved subtitle first. The interactor reports
 * back through goToPosition and showIsPlaying, and these keep the shared isPlaying state in step.
 * The isOutOfFocus flag records whether the user has scrolled away from the active sub, and it
 * decides both auto-scrolling and how many neighbouring subs are shown. Search works over the
 * loaded subs and jumps playback to each match.
 */
package de.cydevan.subtitleviewer.presentation.presenters.impl

import androidx.recyclerview.widget.RecyclerView
import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread
import de.cydevan.subtitleviewer.domain.interactors.GetSubtitleContentInteractor
import de.cydevan.subtitleviewer.domain.interactors.OpenLocalFileInteractor
import de.cydevan.subtitleviewer.domain.interactors.PlaySubtitlesInteractor
import de.cydevan.subtitleviewer.domain.interactors.impl.GetSubtitleContentInteractorImpl
import de.cydevan.subtitleviewer.domain.interactors.impl.OpenLocalFileInteractorImpl
import de.cydevan.subtitleviewer.domain.interactors.impl.PlaySubtitlesInteractorImpl
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.domain.utils.TextToSpeech
import de.cydevan.subtitleviewer.presentation.presenters.ViewSubtitlesPresenter
import de.cydevan.subtitleviewer.presentation.presenters.base.AbstractPresenter

class ViewSubtitlesPresenterImpl(
        executor: Executor,
        mainThread: MainThread,
        private val subtitleRepository: SubtitleRepository,
        private val settingsRepository: SettingsRepository,
        private val textToSpeech: TextToSpeech,
        private val view: ViewSubtitlesPresenter.View
) : AbstractPresenter(executor, mainThread),
        ViewSubtitlesPresenter,
        GetSubtitleContentInteractor.Callback,
        PlaySubtitlesInteractor.Callback,
        OpenLocalFileInteractor.Callback {

    private var smoothScrollEnabled: Boolean = true

    init {
        // Read only once, at construction, so a changed smooth-scroll setting takes effect only
        // for a new presenter.
        smoothScrollEnabled = this.settingsRepository.smoothScroll
    }

    override fun openLocalFile(filePath: String) {
        val interactor = OpenLocalFileInteractorImpl(
                executor,
                mainThread,
                filePath,
                this)
        interactor.execute()
    }

    override fun stop() {
        // Needs onSubtitleRetrieved to have run first; until then the interactor is null and the
        // !! throws.
        playSubtitlesInteractor!!.stop()
    }

    override fun getSubtitleContent(subtitle: Subtitle) {
        view.showProgress()
        // Subs that are already loaded skip the repository fetch. In both paths,
        // onSubtitleRetrieved or onError hides the progress shown above.
        if (subtitle.subs != null) {
            onSubtitleRetrieved(subtitle)
        } else {
            val interactor = GetSubtitleContentInteractorImpl(
                    executor,
                    mainThread,
                    subtitleRepository,
                    subtitle,
                    this)
            interactor.execute()
        }
    }

    //Playback
    private var isOutOfFocus: Boolean = false
    /**
     * Updated only in showIsPlaying, so it tracks what the playback interactor last reported.
     */
    private var isPlaying: Boolean = false
    private var subtitleId: String? = null
    private var subs: List<Sub>? = null
    private var playSubtitlesInteractor: PlaySubtitlesInteractor? = null
    override fun onSubSelected(position: Int) {
        setOutOfFocus(false)
        // Search navigation calls goToSub with false, while a tapped sub passes true.
        playSubtitlesInteractor!!.goToSub(position, true)
    }

    override fun onPlayPauseButtonClicked() {
        setOutOfFocus(false)
        playSubtitlesInteractor!!.playPause()
    }

    override fun onPreviousButtonClicked() {
        setOutOfFocus(false)
        // Passes the current playing state, because stepping between subs does not change whether
        // playback runs.
        view.showControls(this.isPlaying)
        playSubtitlesInteractor!!.goToPrevious()
    }

    override fun onNextButtonClicked() {
        setOutOfFocus(false)
        view.showControls(this.isPlaying)
        playSubtitlesInteractor!!.goToNext()
    }

    override fun onScreenOff() {
        // playPause toggles, so the isPlaying check keeps a screen-off event from starting a
        // paused playback.
        if (playSubtitlesInteractor != null && isPlaying && settingsRepository.automaticPausing) {
            playSubtitlesInteractor!!.playPause()
        }
    }

    override fun onDecreaseBrightnessButtonClicked() {
        // Clamped, so repeated presses stop at the minimum instead of going below it; the increase
        // handler clamps the same way at the maximum.
        val brightness = Math.max(SettingsRepository.MINIMUM_BRIGHTNESS, settingsRepository.brightness - SettingsRepository.BRIGHTNESS_STEP)
        settingsRepository.brightness = brightness
        view.setBrightness(brightness)
    }

    override fun onIncreaseBrightnessButtonClicked() {
        val brightness = Math.min(SettingsRepository.MAXIMUM_BRIGHTNESS, settingsRepository.brightness + SettingsRepository.BRIGHTNESS_STEP)
        settingsRepository.brightness = brightness
        view.setBrightness(brightness)
    }

    override fun onDecreaseFontSizeButtonClicked() {
        val fontSize = settingsRepository.fontSize - 1
        settingsRepository.fontSize = fontSize
        view.setFontSize(fontSize)
    }

    override fun onIncreaseFontSizeButtonClicked() {
        val fontSize = settingsRepository.fontSize + 1
        settingsRepository.fontSize = fontSize
        view.setFontSize(fontSize)
    }

    override fun onChangeSpeedButtonClicked() {
        if (subtitleId != null) {
            // Falls back to Normal until a subtitle id is known, since speeds are stored per id.
            view.showChangeSpeedDialog(settingsRepository.getCurrentSpeed(subtitleId!!))
        } else {
            view.showChangeSpeedDialog(SettingsRepository.Speed.Normal)
        }
    }

    override fun onSpeedSelected(speed: SettingsRepository.Speed) {
        // The speed is stored per subtitle id, so it is only kept once a subtitle is retrieved.
        subtitleId?.let { settingsRepository.setCurrentSpeed(it, speed) }

        if (playSubtitlesInteractor != null)
            playSubtitlesInteractor!!.setSpeed(speed)
    }

    override fun onHideAdvancedControls() {
        // Brings the compact controls back only when playback follows the active sub; while paused
        // or scrolled away the view keeps its current controls.
        if (isPlaying && !isOutOfFocus)
            view.showControls(true)
    }

    override fun onScrollStateChanged(state: Int) {
        // Only a user drag counts as leaving the active sub; idle and settling states, which
        // scrolls made by code also pass through, are ignored.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            setOutOfFocus(true)
            view.showControls(false)
        }
    }

    override fun reCenter() {
        setOutOfFocus(false)
        view.hideControls()
        playSubtitlesInteractor!!.reCenter()
    }

    override fun onSubtitleRetrieved(subtitle: Subtitle) {
        // A new interactor replaces any previous one each time content is retrieved.
        playSubtitlesInteractor = PlaySubtitlesInteractorImpl(subtitle.subs!!, this, settingsRepository, textToSpeech)
        subs = subtitle.subs
        subtitleId = subtitle.id
        // Plays at the speed kept for this subtitle.
        subtitleId?.let { playSubtitlesInteractor!!.setSpeed(settingsRepository.getCurrentSpeed(it)) }

        view.showControls(isPlaying)
        view.showSubs(subtitle.subs!!)
        view.setShowPreviousAndFutureSubs(settingsRepository.showPreviousSubs, settingsRepository.showFutureSubs)
        view.setBrightness(settingsRepository.brightness)
        view.setFontSize(settingsRepository.fontSize)
        view.hideProgress()
    }

    override fun onError(message: String) {
        view.hideProgress()
        view.showError(message)
    }

    /**
     * Called by the playback interactor and by search: the active sub is always highlighted, but
     * the list scrolls only while the user has not scrolled away.
     */
    override fun goToPosition(position: Int) {
        view.showActiveSub(position)
        if (!isOutOfFocus) {
            view.goToSub(position, smoothScrollEnabled)
        }
    }

    override fun showIsPlaying(isPlaying: Boolean) {
        view.showControls(isPlaying)
        // The play state and the visible neighbouring subs are refreshed only when the reported
        // state changes, while the controls are shown on every call.
        if (isPlaying != this.isPlaying) {
            this.isPlaying = isPlaying
            view.showIsPlaying(isPlaying)
            updateShowPreviousAndFutureSubs()
        }
    }

    /**
     * Cleared by every playback control and by reCenter, and set only by a user drag.
     */
    private fun setOutOfFocus(outOfFocus: Boolean) {
        isOutOfFocus = outOfFocus

        if (isPlaying) {
            // The re-center button is only updated while playing; when paused it is left as it is.
            view.showReCenterButton(outOfFocus)
        }

        updateShowPreviousAndFutureSubs()
    }

    private fun updateShowPreviousAndFutureSubs() {
        // While paused or scrolled away, previous and future subs are always shown. Only during
        // focused playback do the settings decide; for example, playing with showPreviousSubs
        // false and showFutureSubs true shows only upcoming subs.
        view.setShowPreviousAndFutureSubs(!isPlaying || isOutOfFocus || settingsRepository.showPreviousSubs,
                !isPlaying || isOutOfFocus || settingsRepository.showFutureSubs)
    }

    //Search
    private var searchResults: List<Sub>? = null
    /**
     * Index into searchResults, or -1 when the last query matched nothing.
     */
    private var currentSearchResultPosition: Int = 0

    override fun onSearchQueryChange(query: String?) {
        if (!query.isNullOrEmpty() && subs != null) {
            // Case-insensitive substring match, kept in the original order of the subs.
            searchResults = subs!!.filter { it.content.toLowerCase().contains(query.toLowerCase()) }
            view.showSearchResults(searchResults!!)

            if (!searchResults!!.isEmpty()) {
                currentSearchResultPosition = 0
            } else {
                currentSearchResultPosition = -1
            }

            if (!searchResults!!.isEmpty()) {
                goToSearchResult(0)
            } else {
                // An empty result is shown as position 0 of 0.
                view.showSearchResultPosition(0, 0)
            }
        } else {
            view.hideSearchResults()
        }
    }

    private fun goToSearchResult(index: Int) {
        view.showSearchResultPosition(index + 1, searchResults!!.size)
        // Maps the match back to its index in the full list; indexOf returns the first element
        // equal to it.
        val position = subs!!.indexOf(searchResults!![index])
        // Focus is restored before goToPosition, so the list scrolls to the match even after a
        // manual drag.
        setOutOfFocus(false)
        playSubtitlesInteractor!!.goToSub(position, false)
        goToPosition(position)
    }

    override fun onPreviousSearchResultButtonClicked() {
        if (!searchResults.isNullOrEmpty()) {
            // Wraps backwards: with 3 results at index 0, (0 - 1 + 3) % 3 = 2 selects the last
            // match.
            currentSearchResultPosition = ((currentSearchResultPosition - 1) + searchResults!!.size) % searchResults!!.size
            goToSearchResult(currentSearchResultPosition)
        }
    }

    override fun onNextSearchResultButtonClicked() {
        if (!searchResults.isNullOrEmpty()) {
            // Wraps forwards: with 3 results at index 2, (2 + 1) % 3 = 0 returns to the first
            // match.
            currentSearchResultPosition = (currentSearchResultPosition + 1) % searchResults!!.size
            goToSearchResult(currentSearchResultPosition)
        }
    }

    override fun onSearchClosed() {
        // Restores the controls under the same condition as onHideAdvancedControls.
        if (isPlaying && !isOutOfFocus) {
            view.showControls(true)
        }
    }
}
