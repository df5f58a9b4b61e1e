package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/** The movie's container: its TextureView, and a loading indicator over it. */
public final class MovieView extends FrameLayout {
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    public final TextureView textureView;
    @NonNull
    public final ProgressBar loading;

    public MovieView(@NonNull Context context) {
        super(context);
        textureView = new TextureView(context);
        loading = new ProgressBar(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // Loading until the movie shows; the screen stays on while it plays.
    public void init() {
        handler.post(new ViewStallTask(this));
        setKeepScreenOn(true);
    }

    // Players call this from their own thread.
    public void hideLoading() {
        handler.post(() -> loading.setVisibility(GONE));
    }

    public void onSeek() {
        loading.setVisibility(VISIBLE);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    public void onResume() {
        setKeepScreenOn(true);
    }
}
