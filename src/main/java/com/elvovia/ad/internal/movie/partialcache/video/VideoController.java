/*
 * Moves the movie player on once the video decoder has shown its first frame, casting the listener
 * to MoviePlayer and changing its fields directly. FIRST_FRAME_RENDERING becomes PAUSE with the
 * main thread notified, VIDEO_PREPARING goes on to audio or straight to playing, and any other
 * state is left alone.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.AudioDisabledCallback;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.NotifyPauseTask;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;

public final class VideoController {
    public interface Listener {
    }

    @NonNull
    public final Handler handler;
    @NonNull
    public final PartialCacheState cacheState;
    @NonNull
    public final Listener listener;

    public VideoController(@NonNull Looper looper, @NonNull PartialCacheState cacheState, @NonNull Listener listener) {
        this.handler = new Handler(looper);
        this.cacheState = cacheState;
        this.listener = listener;
    }

    // The decoder shows the frame at the position: the first one makes the player ready, a later one starts playing.
    public void onFrameShown() {
        final MoviePlayer player = (MoviePlayer) listener;
        if (player.playerState == MoviePlayer.PlayerState.FIRST_FRAME_RENDERING) {
            player.playerState = MoviePlayer.PlayerState.PAUSE;
            player.movieView.hideLoading();
            player.mainHandler.post(new NotifyPauseTask(player));
            return;
        }
        if (player.playerState != MoviePlayer.PlayerState.VIDEO_PREPARING) {
            return;
        }
        final AudioController audioController = player.audioController;
        // State 3 is audio ready: it moves to starting and the player to AUDIO_PREPARING, and
        // onAudioStarted later starts the clock from the first audio out.
        if (audioController.state == 3) {
            audioController.state = 4;
            player.playerState = MoviePlayer.PlayerState.AUDIO_PREPARING;
            player.clockSync.audioSync = true;
            cacheState.audioDecoder.start();
        } else {
            // Any other audio state, such as no decoder or muted, plays video alone on the
            // elapsed-time clock.
            new AudioDisabledCallback(player).onResult(cacheState);
        }
    }
}
