package com.elvovia.ad.internal.movie;

import android.os.SystemClock;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;

/**
 * Runs when the loader has more and, while a stall has a deadline, every 500 ms:
 * takes what is loaded, and plays on once enough is buffered or fails past the deadline.
 */
public final class StallCheckTask implements Runnable {
    public final MoviePlayer player;

    public StallCheckTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Runs before the state check, so every run takes what is loaded, stalled or not.
        final boolean buffered = player.ensureBuffered(player.state.positionUs + player.maxBufferUs);
        if (player.playerState != MoviePlayer.PlayerState.STALL) {
            return;
        }
        if (player.stallToken != null) {
            // Drops any other pending check for this stall, so only one repeats.
            player.playerHandler.removeCallbacksAndMessages(player.stallToken);
        }
        if (buffered) {
            player.stallToken = null;
            player.playerState = MoviePlayer.PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
            player.textureSurface.requestSurface();
            player.mainHandler.post(new NotifyPlayingTask(player));
        } else if (player.stallToken != null) {
            if (SystemClock.uptimeMillis() > player.stallDeadline) {
                player.handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
            } else {
                player.playerHandler.postAtTime(new StallCheckTask(player), player.stallToken, SystemClock.uptimeMillis() + 500L);
            }
        }
    }
}
