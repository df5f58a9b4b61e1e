package com.elvovia.ad.internal.movie.partialcache.audio;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;

/**
 * The audio's state, an R8-style enum (see Util.ordinal): 1 no decoder, 3 ready, 4 starting,
 * 5 playing as the clock, 6 playing after the clock, 7 ready but muted, 8 stopped by a mute.
 */
public final class AudioController {
    public interface Listener {
    }

    @NonNull
    public final Handler handler;
    @NonNull
    public final PartialCacheState cacheState;
    @NonNull
    public final Listener listener;
    public int state = 1;

    public AudioController(@NonNull Looper looper, @NonNull PartialCacheState cacheState, @NonNull Listener listener) {
        this.handler = new Handler(looper);
        this.cacheState = cacheState;
        this.listener = listener;
    }

    // Stops the audio for a pause, stall or end: ready to start again, muted or not.
    public void stop(@NonNull PartialCacheState state) {
        // Only 4, 5 and 6 have a running decoder to stop. 8 becomes 7 with no decoder call.
        if (this.state == 4 || this.state == 5 || this.state == 6) {
            state.audioDecoder.stop();
            this.state = 3;
        } else if (this.state == 8) {
            this.state = 7;
        }
    }

    // The first audio is out: it leads the clock from its first sample.
    public void onAudioStarted() {
        // Counts only in state 4. A second call or any other state does nothing.
        if (state != 4) {
            return;
        }
        state = 5;
        final MoviePlayer player = (MoviePlayer) listener;
        // Starts the clock only if the player is still waiting for this audio.
        if (player.playerState == MoviePlayer.PlayerState.AUDIO_PREPARING) {
            player.playerState = MoviePlayer.PlayerState.PLAYING;
            // The clock starts at the first kept sample's time, not at the raw position.
            player.clockSync.start(cacheState.audioState.getSampleTimeUs(cacheState.positionUs));
            player.movieView.hideLoading();
        }
    }
}
