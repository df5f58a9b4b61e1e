/*
 * Builds and starts an ad movie on ExoPlayer. The constructor builds the player with the given
 * media source factory and points it at the TextureView and the media item. It then links
 * ExoMoviePlayer and its event handler to each other, prepares the movie and starts it, passing
 * the ad's stall timeout. The remaining methods pass position, play, pause, seek and release
 * through to ExoMoviePlayer.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.view.MovieView;

/** An ad's movie on ExoPlayer: prepared and played on creation, until it is ready or times out. */
public final class MovieSession {
    @NonNull
    public final ExoMoviePlayer movie;
    @NonNull
    public final ExoPlayerEventHandler eventHandler;

    public MovieSession(@NonNull Context context, @NonNull DefaultMediaSourceFactory mediaSourceFactory,
                        @NonNull TextureView textureView, @NonNull MovieView movieView,
                        @NonNull MediaItem mediaItem, @NonNull AdInfo adInfo) {
        final ExoPlayer player = new ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build();
        player.setVideoTextureView(textureView);
        player.setMediaItem(mediaItem);
        movieView.init();
        eventHandler = new ExoPlayerEventHandler(movieView);
        movie = new ExoMoviePlayer(player, movieView, adInfo.stallTimeout, eventHandler);
        // The handler reads player when events arrive, so the link is made before prepare.
        eventHandler.player = movie;
        movie.prepare();
        movie.resumeWithTimeout();
    }

    public int getCurrentPositionMs() {
        return movie.getPosition();
    }

    public void play() {
        movie.resume();
    }

    public void pause() {
        movie.pause();
    }

    // Paused at the start: play() plays it again.
    public void stop() {
        movie.pause();
        // Seeking after the pause leaves the movie stopped at its start rather than playing from
        // 0.
        movie.seek(0);
    }

    /**
     * CloseTask calls this after a close; AdController.close itself only pauses.
     */
    public void release() {
        movie.release();
    }
}
