package de.cydevan.subtitleviewer.domain.utils

/**
 * Provides a lean interface for text-to-speech engines on the system
 */
interface TextToSpeech{

    /**
     * Start reading @text aloud
     */
    fun textToSpeech(text: String)

    /**
     * Stops any ongoing reading of spoken text.
     */
    fun stop()
}
