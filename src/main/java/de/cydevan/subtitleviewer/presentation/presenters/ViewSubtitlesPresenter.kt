/*
 * Contract for the subtitle reader: the presenter loads subtitle content from a Subtitle or a
 * local file path and drives playback, speed, search, scrolling, brightness and font size, while
 * the view renders subs, the active one, controls and search results. Search navigation reports a
 * current position against a total count, and stop ends the session.
 */
package de.cydevan.subtitleviewer.presentation.presenters

import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.presentation.ui.BaseView

interface ViewSubtitlesPresenter {

    fun getSubtitleContent(subtitle: Subtitle)
    fun onNextButtonClicked()
    fun onPreviousButtonClicked()
    fun onPlayPauseButtonClicked()
    fun onScreenOff()
    fun onChangeSpeedButtonClicked()
    fun onSpeedSelected(speed: SettingsRepository.Speed)
    fun openLocalFile(filePath: String)
    fun onSubSelected(position: Int)
    fun onSearchQueryChange(query: String?)
    fun onSearchClosed()
    fun onNextSearchResultButtonClicked()
    fun onPreviousSearchResultButtonClicked()
    fun onScrollStateChanged(state: Int)
    fun reCenter()
    fun onHideAdvancedControls()
    fun onDecreaseBrightnessButtonClicked()
    fun onIncreaseBrightnessButtonClicked()
    fun onDecreaseFontSizeButtonClicked()
    fun onIncreaseFontSizeButtonClicked()
    fun stop()

    interface View : BaseView {
        // scrollSmoothly lets the presenter choose between an animated scroll and a direct jump to
        // the sub at this position.
        fun goToSub(position: Int, scrollSmoothly: Boolean)
        fun showSubs(subs: List<Sub>)
        fun showActiveSub(position: Int)
        fun showIsPlaying(isPlaying: Boolean)
        fun showChangeSpeedDialog(currentSpeed: SettingsRepository.Speed)
        fun showSearchResults(searchResults: List<Sub>)
        fun hideSearchResults()
        fun showSearchResultPosition(currentSearchResultPosition: Int, totalSearchResultCount: Int)
        fun hideControls()
        fun showControls(delayHide: Boolean)
        fun setShowPreviousAndFutureSubs(showPreviousSubs: Boolean, showFutureSubs: Boolean)
        fun showReCenterButton(visible: Boolean)
        fun setBrightness(brightness: Float)
        fun setFontSize(fontSize: Int)
    }

}
