/*
 * Defines playback controls over a subtitle list, with a callback that reports the play state and
 * the current position.
 */
package de.cydevan.subtitleviewer.domain.interactors

import de.cydevan.subtitleviewer.domain.repository.SettingsRepository

interface PlaySubtitlesInteractor {

    interface Callback {
        fun showIsPlaying(isPlaying: Boolean)
        fun goToPosition(position: Int)
    }

    fun goToSub(position: Int, play: Boolean)
    fun playPause()
    fun stop()
    fun reCenter()
    fun goToNext()
    fun goToPrevious()
    fun setSpeed(speed: SettingsRepository.Speed)
}
