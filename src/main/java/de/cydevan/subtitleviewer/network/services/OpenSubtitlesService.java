/*
 * Declares asynchronous OpenSubtitles operations: login, subtitle search for a title or one
 * episode, subtitle counts, file download and logout. Each request method except logout returns a
 * long at once and reports its outcome later through a Callback.
 */
package de.cydevan.subtitleviewer.network.services;

import de.cydevan.subtitleviewer.network.model.OpenSubtitles.LoginResult;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.Subtitle;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.SubtitleFile;

import java.util.List;

public interface OpenSubtitlesService {

    long login(Callback<LoginResult> callback);

    long getSubtitles(String imdbId, List<String> languages, int limit, Callback<List<Subtitle>> callback);

    long getSubtitles(String imdbId, int season, int episode, List<String> languages, int limit, Callback<List<Subtitle>> callback);

    long getSubtitleCount(String imdbId, String languageCode, Callback<Integer> callback);

    long download(String id, String encoding, Callback<SubtitleFile> callback);

    void logout();

    /**
     * Receives either a typed result or a readable error message.
     */
    interface Callback<T> {

        void onSuccess(T response);

        void onFailure(String errorMessage);

    }

}
