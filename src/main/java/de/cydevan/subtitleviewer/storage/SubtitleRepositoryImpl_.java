package de.cydevan.subtitleviewer.storage;

import android.content.Context;

public final class SubtitleRepositoryImpl_ extends SubtitleRepositoryImpl {

    private Context context;

    private SubtitleRepositoryImpl_(Context context) {
        super(context);
        this.context = context;
        init_();
    }

    /**
     * Each call constructs a new instance; nothing is cached or shared between callers.
     */
    public static SubtitleRepositoryImpl_ getInstance_(Context context) {
        return new SubtitleRepositoryImpl_(context);
    }

    /**
     * Replaces only this class's context field; the superclass keeps the constructor's context.
     */
    public void rebind(Context context) {
        this.context = context;
        init_();
    }

    private void init_() {
    }

}
