/*
 * Speaks text aloud through Android's speech engine in the given language, adding each utterance
 * to the engine's queue behind earlier ones. The engine starts asynchronously, so any call made
 * before its init callback reports success does nothing.
 */
package de.cydevan.subtitleviewer.presentation.ui.tts

import android.content.Context

import de.cydevan.subtitleviewer.domain.model.Language

class TextToSpeech(context: Context, language: Language): de.cydevan.subtitleviewer.domain.utils.TextToSpeech {

  private var textToSpeechAvailable: Boolean = false
  private lateinit var engine: android.speech.tts.TextToSpeech

  init {
    engine = android.speech.tts.TextToSpeech(context) { status ->
      // The engine is usable only once it reports success; then it speaks the language's locale.
      if (status == android.speech.tts.TextToSpeech.SUCCESS) {
        language.locale?.let { engine.language = it }
        textToSpeechAvailable = true
      }
    }
  }

  override fun textToSpeech(text: String) {
    // Line breaks become spaces so multi-line text reaches the engine as a single line.
    val cleanText = text.replace('\n', ' ')
    // QUEUE_ADD appends behind anything still being spoken instead of interrupting it; stop()
    // clears the queue.
    if (textToSpeechAvailable) engine.speak(cleanText, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
  }

  override fun stop() {
    if (textToSpeechAvailable) engine.stop()
  }
}
