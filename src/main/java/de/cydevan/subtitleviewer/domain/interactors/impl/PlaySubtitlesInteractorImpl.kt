package de.cydevan.subtitleviewer.domain.interactors.impl

import android.os.Handler
import android.os.SystemClock

import de.cydevan.subtitleviewer.domain.interactors.PlaySubtitlesInteractor
import de.cydevan.subtitleviewer.domain.model.Sub
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import de.cydevan.subtitleviewer.domain.utils.TextToSpeech
import de.cydevan.subtitleviewer.presentation.ui.util.HtmlUtil

/**
 * Interactor to synchronize and play back subtitles with media content.
 * Every call that changes the playback position moves directly to that position
 * and, while playing, schedules the next sub through [Handler.postAtTime].
 *
 * A delay is added after a tap on a sub to account for human reaction.
 */
class PlaySubtitlesInteractorImpl(
        private val subs: List<Sub>,
        private val callback: PlaySubtitlesInteractor.Callback,
        private val settingsRepository: SettingsRepository,
        private val textToSpeech: TextToSpeech
): PlaySubtitlesInteractor {

    companion object {
        /**
         * Reaction time in milliseconds subtracted from the start time after tapping a sub
         */
        private const val HUMAN_TAP_DELAY = 500
    }

    /**
     * Bound to the Looper of the thread that constructs this interactor, so that thread must have
     * one, and every scheduled advance runs there.
     */
    private val handler = Handler()
    private var isPlaying = false
    private var pauseStartTime = 0L
    /**
     * Uptime at which subtitle time 0 would have played at the current speed. E.g. factor 2, sub
     * at 10000 ms, now 50000: value 30000, and a next sub at 12000 fires at 30000 + 24000 = 54000.
     */
    private var virtualStartTime = 0L
    private var currentSubPosition = 0
    private var currentSpeed = SettingsRepository.Speed.Normal
    /**
     * Automatic advances keep virtualStartTime, so handler latency does not add up across subs.
     */
    private val goToNextRunnable = { goToNext(false) }

    override fun playPause() {
        if (isPlaying) {
            isPlaying = false
            callback.showIsPlaying(false)
            // Remembered so a resume can shift the timeline by the pause length.
            pauseStartTime = now()
            handler.removeCallbacksAndMessages(null)
        } else {
            isPlaying = true
            callback.showIsPlaying(true)
            // Zero means "not paused", so a fresh start restarts at the current sub's start time.
            if (pauseStartTime == 0L) {
                // Not paused: start again from the current sub's start time
                goToPosition(currentSubPosition, true)
            } else {
                // Resuming: shift the start time by the length of the pause
                virtualStartTime += now() - pauseStartTime
                pauseStartTime = 0
                goToPosition(currentSubPosition, false)
            }
        }
    }

    override fun goToPrevious() {
        // No-op on the first sub.
        if (currentSubPosition > 0) {
            goToPosition(currentSubPosition - 1, true)
        }
    }

    override fun goToNext() {
        goToNext(true)
    }

    private fun goToNext(recalculateStart: Boolean) {
        // No-op on the last sub.
        if (currentSubPosition + 1 < subs.size) {
            goToPosition(currentSubPosition + 1, recalculateStart)
        }
    }

    /**
     * position must lie in 0 until subs.size, or indexing throws.
     */
    override fun goToSub(position: Int, play: Boolean) {
        if (play) {
            isPlaying = true
            callback.showIsPlaying(true)
            /**
             * Add a delay to counteract the reaction time when tapping a sub, before the next sub
             * is scheduled
             */
            virtualStartTime = now() - (subs[position].startTimeMillis * currentSpeed.factor).toLong() - HUMAN_TAP_DELAY
            goToPosition(position, false)
        } else {
            isPlaying = false
            // Cleared so a later play restarts from this sub instead of applying an old pause.
            pauseStartTime = 0
            callback.showIsPlaying(false)
            goToPosition(position, true)
        }
    }

    override fun reCenter() {
        goToPosition(currentSubPosition, false)
    }

    override fun setSpeed(speed: SettingsRepository.Speed) {
        currentSpeed = speed
        if (isPlaying) {
            // The current sub restarts at its own start time under the new factor.
            goToPosition(currentSubPosition, true)
        }
    }

    override fun stop() {
        isPlaying = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * subs must not be empty here. Scaling by currentSpeed.factor keeps the subtitle times and the
     * uptime clock in step.
     */
    private fun goToPosition(position: Int, recalculateStart: Boolean) {
        currentSubPosition = position
        if (recalculateStart) {
            virtualStartTime = now() - (subs[position].startTimeMillis * currentSpeed.factor).toLong()
        }
        callback.goToPosition(position)
        // Cancels any pending advance, so at most one is ever queued.
        handler.removeCallbacksAndMessages(null)
        // Speech is only produced while playing, not while browsing in pause.
        if (settingsRepository.tts && isPlaying) {
            textToSpeech.textToSpeech(HtmlUtil.fromHtml(subs[position].content).toString())
        }
        // The last sub schedules nothing, so playback stays at it while isPlaying remains true.
        if (isPlaying && subs.size > position + 1) {
            handler.postAtTime(
                    goToNextRunnable,
                    virtualStartTime + (subs[position + 1].startTimeMillis * currentSpeed.factor).toLong()
            )
        }
    }

    /**
     * Must use the uptime clock, because postAtTime interprets its time in uptimeMillis.
     */
    private fun now() = SystemClock.uptimeMillis()
}
