package de.cydevan.subtitleviewer.network.callbacks

import de.cydevan.subtitleviewer.domain.repository.SubtitleRepository
import de.cydevan.subtitleviewer.network.converters.SubtitleConverter
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.Subtitle
import de.cydevan.subtitleviewer.network.services.OpenSubtitlesService

/**
 * Implementation of [OpenSubtitlesService.Callback] for [SubtitleRepository]
 *
 * Will call [SubtitleRepository.GetSubtitleListCallback.onSubtitlesRetrieved] with the result of the
 * operation if it succeeds. Otherwise, or if another error occurs, will call
 * [SubtitleRepository.GetSubtitleListCallback.onError] with an error description.
 */
internal class GetSubtitleListCallback(private val callback: SubtitleRepository.GetSubtitleListCallback)
    : OpenSubtitlesService.Callback<List<Subtitle>> {

    override fun onSuccess(result: List<Subtitle>) {
        // Only the converted domain subtitles reach the repository callback.
        callback.onSubtitlesRetrieved(SubtitleConverter.convertSubtitles(result))
    }

    override fun onFailure(error: String) {
        // The service already supplies an error string, which is passed on unchanged.
        callback.onError(error)
    }
}
