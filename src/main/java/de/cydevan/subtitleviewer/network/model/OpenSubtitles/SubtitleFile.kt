package de.cydevan.subtitleviewer.network.model.OpenSubtitles

/**
 * A downloaded subtitle file, its content already decoded to text.
 */
class SubtitleFile(val data: String)
