/*
 * Runs one fullscreen movie ad for the host app. show() parks this controller in the static
 * showing field and starts AdActivity. FullScreenSession later builds the views and stores the
 * movie player on the controller. pauseAd, close and onError then act on that session and player
 * and report to the host's AdEventHandler. Once close has cleared session, pauseAd and close do
 * nothing.
 */
package com.elvovia.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.fullscreen.FullScreenSession;
import com.elvovia.ad.internal.layouter.ResizableLayouter;
import com.elvovia.ad.internal.movie.exoplayer.MovieSession;

/** A fullscreen movie ad: the host app creates one and calls {@link #show()}. */
public final class AdController {
    // The controller whose AdActivity is starting.
    static AdController showing;

    @NonNull
    public final Context context;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final ResizableLayouter.LayoutConfig config;
    @NonNull
    public final ContextHolder contextHolder;
    @NonNull
    public final AdEventHandler eventHandler;
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Null once closed.
    @Nullable
    public FullScreenSession session;
    @Nullable
    public MovieSession player;

    public AdController(@NonNull Context context, @NonNull AdInfo adInfo,
                        @NonNull ResizableLayouter.LayoutConfig config,
                        @NonNull ContextHolder contextHolder, @NonNull AdEventHandler eventHandler) {
        this.context = context;
        this.adInfo = adInfo;
        this.config = config;
        this.contextHolder = contextHolder;
        this.eventHandler = eventHandler;
    }

    public void show() {
        showing = this;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity,
        // such as an application context.
        context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void pauseAd() {
        if (session != null) {
            session.pause();
            // Assumes player is set whenever session is; the host receives the player's current
            // position in milliseconds.
            eventHandler.onPause(player.getCurrentPositionMs(), adInfo);
        }
    }

    public void close() {
        // Reading session into a local and clearing it first makes a repeated close, such as
        // onError after a close, find null and return.
        final FullScreenSession closing = session;
        if (closing != null) {
            session = null;
            closing.closed.set(true);
            player.pause();
            // Finishing the activity ends the showing; the player is only paused here, and
            // CloseTask is what releases it.
            closing.activity.finish();
        }
    }

    public void stopPlayback() {
        // MovieSession.stop pauses and seeks to 0, so a later play starts the movie over.
        player.stop();
    }

    public void onError(int positionMs, @NonNull AdError error) {
        // The host hears about the error before the ad is closed.
        eventHandler.onError(positionMs, error);
        close();
    }

    public void showError(@NonNull String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
