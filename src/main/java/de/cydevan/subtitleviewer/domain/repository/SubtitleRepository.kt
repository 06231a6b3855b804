/*
 * Declares online subtitle lookup and the store of subtitles saved on the device. Online list and
 * content requests, and the offline reads, report through callback objects with either data or an
 * error string. The has, put and delete operations on the offline store return directly, and
 * offline subtitles are addressed by a subtitleId string.
 */
package de.cydevan.subtitleviewer.domain.repository

import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitle
import de.cydevan.subtitleviewer.domain.model.Subtitleable

/**
 *  Provides an interface for information on subtitles online.
 *  Also provides an interface for management of offline subtitles on the device.
 */
interface SubtitleRepository {

    fun getSubtitleList(subtitleable: Subtitleable, language: Language, callback: GetSubtitleListCallback)

    /**
     * Takes a Subtitle from the list and hands a Subtitle back through the callback;
     * GetSubtitleContentCallback fills in its subs and returns that same object.
     */
    fun getSubtitleContent(subtitle: Subtitle, callback: GetSubtitleContentCallback)

    fun getOfflineSubtitles(callback: GetOfflineSubtitlesCallback)

    fun hasOfflineSubtitles(): Boolean

    fun getOfflineSubtitle(subtitleId: String, callback: GetOfflineSubtitleCallback)

    fun hasOfflineSubtitle(subtitleId: String): Boolean

    fun putOfflineSubtitle(subtitle: Subtitle)

    fun deleteOfflineSubtitle(subtitleId: String)

    interface GetSubtitleListCallback {

        fun onSubtitlesRetrieved(subtitles: List<Subtitle>)

        fun onError(error: String)
    }

    interface GetSubtitleContentCallback {

        fun onSubtitleContentRetrieved(subtitle: Subtitle)

        fun onError(error: String)
    }

    interface GetOfflineSubtitlesCallback {

        fun onSuccess(subtitles: List<Subtitle>)

        fun onError(error: String)
    }

    interface GetOfflineSubtitleCallback {

        fun onSuccess(subtitle: Subtitle)

        fun onError(error: String)
    }

    companion object {
        const val SUBTITLES_KEY = "subtitles"
    }
}
