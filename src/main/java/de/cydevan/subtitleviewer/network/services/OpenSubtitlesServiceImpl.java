/*
 * Implements the service over XML-RPC by building a parameter array for each remote method and
 * handing it to OpenSubtitlesClient. The search, count and download requests go through
 * loginIfNecessaryAndProcessCall, which puts the client's stored token in front of the parameters,
 * or first logs in and stores the token it receives. callAsync checks each response's status. A
 * 2xx response reaches a per-request SuccessCallback, which turns the raw map into model objects;
 * a 401 leads to a new attempt, and client errors are retried until MAX_ATTEMPTS. The token held
 * in the client is the shared state, and a successful logout clears it.
 */
package de.cydevan.subtitleviewer.network.services;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import de.cydevan.subtitleviewer.domain.parser.ContentReader;
import de.cydevan.subtitleviewer.network.clients.OpenSubtitlesClient;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.CountResult;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.LoginResult;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.Subtitle;
import de.cydevan.subtitleviewer.network.model.OpenSubtitles.SubtitleFile;
import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OpenSubtitlesServiceImpl implements OpenSubtitlesService {

    /**
     * Attempts count from 0 and are retried while attempt < MAX_ATTEMPTS, so a call can be sent up
     * to four times: attempts 0, 1, 2 and 3. At attempt 3, an error or a 401 is passed to the
     * failure callback.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SEASON_NUMBER = "season";
    private static final String KEY_EPISODE_NUMBER = "episode";
    private static final String KEY_IMDBID = "imdbid";
    private static final String KEY_SUBTITLE_LANGUAGES = "sublanguageid";
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATUS = "status";
    private static final String LANGUAGE_CODE_SEPARATOR = ",";
    private static final String COMMUNICATION_LANGUAGE = "en";
    private static final String USERNAME = "";
    private static final String PASSWORD = "";
    /**
     * Sent as the fourth LogIn parameter.
     */
    private static final String USER_AGENT = "cinema_subs v4.0";

    /**
     * Holds the session token that all calls share. Requests read it through isTokenAvailable and
     * getToken, and login and logout write it through setToken.
     */
    private final OpenSubtitlesClient client;

    public OpenSubtitlesServiceImpl(OpenSubtitlesClient client) {
        this.client = client;
    }

    @Override
    public long login(final Callback<LoginResult> callback) {
        // LogIn parameters carry no token because LogIn is what produces one, so they go straight
        // to callAsync with attempt 0.
        String[] params = {USERNAME, PASSWORD, COMMUNICATION_LANGUAGE, USER_AGENT};
        return callAsync(Method.LogIn, params, new SuccessCallback() {
            @Override
            public void onSuccess(HashMap<Object, Object> response) {
                // A 2xx reply without a token counts as a failure. This method only hands the
                // token to its callback; loginAndProcessCall is what stores it in the client.
                if (response.containsKey(KEY_TOKEN)) {
                    final LoginResult loginResult = new LoginResult();
                    loginResult.setToken(response.get(KEY_TOKEN).toString());
                    callback.onSuccess(loginResult);
                } else {
                    callback.onFailure("OpenSubtitles Server response did not contain a token.");
                }
            }
        }, callback, 0);
    }

    @Override
    public long getSubtitleCount(final String imdbId, String languageCode, final Callback<Integer> callback) {
        // QuickSuggest gets the IMDb id and one language code; the token is put in front of them
        // later.
        String[] params = {imdbId, languageCode};
        SuccessCallback successCallback = new SuccessCallback() {
            @Override
            public void onSuccess(HashMap<Object, Object> response) {
                if (response.containsKey(KEY_DATA)) {
                    Object[] items;
                    try {
                        // A data value that is not an array is reported as zero subtitles rather
                        // than as an error.
                        items = (Object[]) response.get(KEY_DATA);
                    } catch (ClassCastException e) {
                        callback.onSuccess(0);
                        return;
                    }
                    Gson gson = new Gson();
                    for (Object item : items) {
                        // A Gson round trip, raw map to JSON and back, maps each entry onto
                        // CountResult.
                        CountResult countResult = gson.fromJson(gson.toJson(item), CountResult.class);
                        String resultImdbId = countResult.getImdbId();
                        // Returned ids may lack the "tt" prefix, so "1234567" becomes "tt1234567"
                        // before the comparison. A requested id therefore matches only if it
                        // carries the prefix itself.
                        if (!resultImdbId.startsWith("tt")) {
                            resultImdbId = "tt" + resultImdbId;
                        }
                        // The first matching entry wins. If none matches, the loop ends and 0 is
                        // reported.
                        if (imdbId.equals(resultImdbId)) {
                            callback.onSuccess(countResult.getSubtitleCount());
                            return;
                        }
                    }
                    callback.onSuccess(0);
                } else {
                    callback.onFailure("OpenSubtitles Server returned a malformed response.");
                }
            }
        };
        return loginIfNecessaryAndProcessCall(Method.QuickSuggest, params, successCallback, callback);
    }

    @Override
    public long getSubtitles(String imdbId, List<String> languages, int limit, Callback<List<Subtitle>> callback) {
        // Null season and episode select a plain title search; the int overload boxes its values
        // so both paths share one method.
        return getSubtitles(imdbId, null, null, languages, limit, callback);
    }

    @Override
    public long getSubtitles(String imdbId, int seasonNumber, int episodeNumber, List<String> languages, int limit, Callback<List<Subtitle>> callback) {
        return getSubtitles(imdbId, Integer.valueOf(seasonNumber), Integer.valueOf(episodeNumber), languages, limit, callback);
    }

    private long getSubtitles(String imdbId, Integer seasonNumber, Integer episodeNumber, List<String> languages, int limit, final Callback<List<Subtitle>> callback) {
        HashMap<String, String> query = new HashMap<>();
        // The query uses the id without its prefix: "tt1234567" is sent as "1234567".
        query.put(KEY_IMDBID, imdbId.startsWith("tt") ? imdbId.substring(2) : imdbId);
        // Season and episode are added only when both are present.
        if (seasonNumber != null && episodeNumber != null) {
            query.put(KEY_SEASON_NUMBER, seasonNumber.toString());
            query.put(KEY_EPISODE_NUMBER, episodeNumber.toString());
        }
        // Language codes are joined into one string, e.g. ["eng", "ger"] gives "eng,ger".
        query.put(KEY_SUBTITLE_LANGUAGES, TextUtils.join(LANGUAGE_CODE_SEPARATOR, languages));
        HashMap<String, Object> limitFlag = new HashMap<>();
        limitFlag.put(KEY_LIMIT, limit);
        // Once the token is added, the parameters have the shape [token, [query], {limit: n}].
        Object[] params = new Object[2];
        params[0] = new Object[]{query};
        params[1] = limitFlag;

        SuccessCallback successCallback = new SuccessCallback() {
            @Override
            public void onSuccess(HashMap<Object, Object> response) {
                if (response.containsKey(KEY_DATA)) {
                    Object[] items = new Object[0];
                    try {
                        // The data field is first read as a map, using its values, then as an
                        // array. If both casts fail, items stays empty and the callback receives
                        // an empty list.
                        items = ((HashMap<Object, Object>) response.get(KEY_DATA)).values().toArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            items = (Object[]) response.get(KEY_DATA);
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                    List<Subtitle> subtitles = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Object item : items) {
                        Subtitle subtitle = gson.fromJson(gson.toJson(item), Subtitle.class);
                        subtitles.add(subtitle);
                    }
                    callback.onSuccess(subtitles);
                } else {
                    callback.onFailure("OpenSubtitles Server returned a malformed response.");
                }
            }
        };
        return loginIfNecessaryAndProcessCall(Method.SearchSubtitles, params, successCallback, callback);
    }

    @Override
    public long download(String id, final String encoding, final Callback<SubtitleFile> callback) {
        // With the token, the call sends [token, [id]].
        Object[] params = {new String[]{id}};
        SuccessCallback successCallback = new SuccessCallback() {
            @Override
            public void onSuccess(HashMap<Object, Object> response) {
                // Data that is no list of files, or an empty one, is a malformed response.
                if (response.get(KEY_DATA) instanceof Object[] && ((Object[]) response.get(KEY_DATA)).length > 0) {
                    // Only the first returned file is used. Its data field is passed to
                    // ContentReader together with the encoding.
                    Object[] items = (Object[]) response.get(KEY_DATA);
                    HashMap<Object, Object> item = (HashMap<Object, Object>) items[0];
                    String data = (String) item.get("data");
                    ContentReader contentReader = new ContentReader();
                    // The result callback fires only after ContentReader finishes decoding, and a
                    // decoding error reaches the caller as a failure.
                    contentReader.readZippedBase64(data, encoding, new ContentReader.Callback() {
                        @Override
                        public void onSuccess(String content) {
                            callback.onSuccess(new SubtitleFile(content));
                        }

                        @Override
                        public void onError(String message) {
                            callback.onFailure(message);
                        }
                    });
                } else {
                    callback.onFailure("OpenSubtitles Server returned a malformed response.");
                }
            }
        };
        return loginIfNecessaryAndProcessCall(Method.DownloadSubtitles, params, successCallback, callback);
    }

    @Override
    public void logout() {
        // Logout is sent only when a token is stored; otherwise it only logs.
        if (client.isTokenAvailable()) {
            // The token is placed in the parameters directly and callAsync is used instead of
            // loginIfNecessaryAndProcessCall, so no login happens just to log out.
            String[] params = {client.getToken()};
            SuccessCallback successCallback = new SuccessCallback() {
                @Override
                public void onSuccess(HashMap<Object, Object> response) {
                    Log.i("OpenSubtitles", "LOGOUT SUCCESS");
                    // Once the token is cleared, the next request logs in again.
                    client.setToken(null);
                }
            };
            callAsync(Method.LogOut, params, successCallback, new Callback() {
                @Override
                public void onSuccess(Object response) {
                    Log.w("OpenSubtitles", "LOGOUT SUCCESS");
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.w("OpenSubtitles", "LOGOUT FAILURE: " + errorMessage);
                }
            }, 0);
        } else {
            Log.i("OpenSubtitles", "LOGOUT: Not logging out since not logged in.");
        }
    }

    /**
     * The params passed in never contain a token. LogIn is sent as it is, a stored token is put in
     * front of the other methods' params, and without a token a login runs first.
     */
    private long loginIfNecessaryAndProcessCall(final Method method, final Object[] params, final SuccessCallback successCallback, final Callback failureCallback) {
        if (method == Method.LogIn) {
            return callAsync(method, params, successCallback, failureCallback, 0);
        } else if (client.isTokenAvailable()) {
            final Object[] paramsWithToken = addTokenToParams(params, client.getToken());
            return callAsync(method, paramsWithToken, successCallback, failureCallback, 0);
        } else {
            return loginAndProcessCall(method, params, successCallback, failureCallback, 0);
        }
    }

    /**
     * The attempt number is passed on to the retried request so that repeated 401s stay bounded.
     * The login itself starts its own count at 0. A failed login reaches the caller as a generic
     * message, and the original error is only logged.
     */
    private long loginAndProcessCall(final Method method, final Object[] params, final SuccessCallback successCallback, final Callback failureCallback, final int attempt) {
        return login(new Callback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("OpenSubtitles", "LOGIN SUCCESS");
                // The token is stored before the request so that later requests reuse it instead
                // of logging in again.
                client.setToken(loginResult.getToken());
                // The params here never hold a token, because the 401 path strips the old one
                // before calling this method, so the token is never doubled.
                Object[] paramsWithToken = addTokenToParams(params, client.getToken());
                callAsync(method, paramsWithToken, successCallback, failureCallback, attempt);
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.w("OpenSubtitles", "LOGIN FAILURE: " + errorMessage);
                failureCallback.onFailure("Cannot connect to OpenSubtitles server. Please try again.");
            }

        });
    }

    /**
     * The token always goes first: [a, b] becomes [token, a, b].
     */
    private static Object[] addTokenToParams(Object[] params, String token) {
        Object[] newParams = new Object[params.length + 1];
        newParams[0] = token;
        System.arraycopy(params, 0, newParams, 1, params.length);
        return newParams;
    }

    /**
     * This reverses addTokenToParams by dropping element 0: [token, a, b] becomes [a, b]. It must
     * only get arrays that had a token added, or it drops a real parameter.
     */
    private static Object[] removeTokenFromParams(Object[] paramsWithToken) {
        Object[] params = new Object[paramsWithToken.length - 1];
        System.arraycopy(paramsWithToken, 1, params, 0, paramsWithToken.length - 1);
        return params;
    }

    private long callAsync(final Method method, final Object[] params, final SuccessCallback successCallback, final Callback failureCallback, final int attempt) {
        Log.d("OpenSubtitles", String.format("--> GET OpenSubtitles %s {%s} attempt %d", method.name(), Arrays.toString(params), attempt));
        // Only the id of this first send reaches the caller; the ids of retries started from
        // inside these callbacks are discarded.
        return client.callAsync(new XMLRPCCallback() {

            @Override
            public void onResponse(long id, Object result) {
                HashMap<Object, Object> response;
                try {
                    // The reply has to decode as a map; any other type is reported as malformed.
                    response = (HashMap<Object, Object>) result;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    failureCallback.onFailure("OpenSubtitles Server returned a malformed response.");
                    return;
                }
                if (response.containsKey(KEY_STATUS)) {
                    int status;
                    try {
                        // The status string starts with a numeric code, which parseStatus reads.
                        status = parseStatus(response.get(KEY_STATUS).toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        failureCallback.onFailure("OpenSubtitles Server returned a malformed response.");
                        return;
                    }
                    Log.d("OpenSubtitles", String.format("<-- %d OpenSubtitles %s {%s} attempt %d", status, method.name(), Arrays.toString(params), attempt));
                    // Any status from 200 to 299 counts as success.
                    if (status >= 200 && status < 300) {
                        successCallback.onSuccess(response);
                    } else {
                        // Example: a 401 at attempt 0 leads to a new login and attempt 1, and so
                        // on. A 401 at attempt 3 falls through to the failure below.
                        if (status == 401 && attempt < MAX_ATTEMPTS) {
                            // Unauthorized: log in again and retry with a fresh token
                            // LogIn params hold no token, so only other methods have their first
                            // element removed before a fresh token is added.
                            if (method != Method.LogIn) {
                                loginAndProcessCall(method, removeTokenFromParams(params), successCallback, failureCallback, attempt + 1);
                            } else {
                                // A refused LogIn is sent again as it is, as the next attempt.
                                callAsync(method, params, successCallback, failureCallback, attempt + 1);
                            }
                        } else {
                            failureCallback.onFailure("OpenSubtitles Server responded with status " + status);
                        }
                    }
                } else {
                    Log.e("OpenSubtitles", "OpenSubtitles Response did not contain a status key.");
                    failureCallback.onFailure("OpenSubtitles Server returned a malformed response.");
                }
            }

            @Override
            public void onError(long id, XMLRPCException error) {
                Log.w("OpenSubtitles", "onError");
                error.printStackTrace();
                // Client errors are retried with the same params, including the token that was
                // already added.
                if (attempt < MAX_ATTEMPTS) {
                    callAsync(method, params, successCallback, failureCallback, attempt + 1);
                } else {
                    String errorMessage = error.getLocalizedMessage();
                    // This error text is turned into the same readable connection message that a
                    // failed login gives.
                    if (errorMessage.contains("FileNotFoundException") && errorMessage.contains("xml-rpc")) {
                        errorMessage = "Cannot connect to OpenSubtitles server. Please try again.";
                    }
                    failureCallback.onFailure(errorMessage);
                }
            }

            @Override
            public void onServerError(long id, XMLRPCServerException error) {
                Log.w("OpenSubtitles", "onServerError");
                error.printStackTrace();
                failureCallback.onFailure(error.getLocalizedMessage());
            }

        }, method.name(), params);
    }

    /**
     * This receives the raw response map, and only for 2xx statuses. Every failure goes to the
     * public Callback.
     */
    private interface SuccessCallback {

        void onSuccess(HashMap<Object, Object> response);

    }

    /**
     * Reads the first three characters as the code, e.g. "401 Unauthorized" gives 401. Characters
     * that are not digits throw NumberFormatException, which callAsync reports as a malformed
     * response.
     */
    private static int parseStatus(String statusMessage) throws NumberFormatException {
        return Integer.parseInt(statusMessage.substring(0, 3));
    }

    /**
     * Each constant's name() is sent as the XML-RPC method name, so the spelling must match the
     * server's method exactly.
     */
    private enum Method {
        LogIn, SearchSubtitles, DownloadSubtitles, QuickSuggest, LogOut
    }

}
