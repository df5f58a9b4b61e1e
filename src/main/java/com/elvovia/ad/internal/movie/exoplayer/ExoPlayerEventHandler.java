/*
 * Receives an ExoMoviePlayer's state events. Ready and error hide the loading indicator directly,
 * while buffering and end are posted to the movie view's handler as view tasks. An error reaches
 * AdController.onError, which reports it and closes the ad, only when controller is set.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.ViewEndTask;
import com.elvovia.ad.internal.view.ViewStallTask;

/** Shows an ExoMoviePlayer's events on its movie view, and hands its errors to the ad. */
public final class ExoPlayerEventHandler implements PlayerCallbackBase {
    @NonNull
    public final MovieView movieView;
    /**
     * MovieSession assigns this before prepare() starts the player, so events find it set.
     */
    public ExoMoviePlayer player;
    // Set when the session belongs to an ad.
    @Nullable
    public AdController controller;

    public ExoPlayerEventHandler(@NonNull MovieView movieView) {
        this.movieView = movieView;
    }

    public void onError(@NonNull AdError error) {
        movieView.hideLoading();
        if (controller != null) {
            // The position reported with the error is the player's, in milliseconds.
            controller.onError(player.getPosition(), error);
        }
    }

    public void onReady() {
        movieView.hideLoading();
        // Readiness cancels the pending stall deadline: removing callbacks by that token drops
        // everything posted with it, and clearing the field marks that none is pending.
        if (player.pendingDeadline != null) {
            player.handler.removeCallbacksAndMessages(player.pendingDeadline);
            player.pendingDeadline = null;
        }
    }

    public void onBuffering() {
        movieView.handler.post(new ViewStallTask(movieView));
    }

    public void onEnded() {
        movieView.handler.post(new ViewEndTask(movieView));
    }
}
