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
        final MoviePlayer p = player;
        final boolean buffered = p.ensureBuffered(p.state.positionUs + p.maxBufferUs);
        if (p.playerState != MoviePlayer.PlayerState.STALL) {
            return;
        }
        if (p.stallToken != null) {
            p.playerHandler.removeCallbacksAndMessages(p.stallToken);
        }
        if (buffered) {
            p.stallToken = null;
            p.playerState = MoviePlayer.PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
            p.textureSurface.requestSurface();
            p.mainHandler.post(new NotifyPlayingTask(p));
        } else if (p.stallToken != null) {
            if (SystemClock.uptimeMillis() > p.stallDeadline) {
                p.handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
            } else {
                p.playerHandler.postAtTime(new StallCheckTask(p), p.stallToken, SystemClock.uptimeMillis() + 500L);
            }
        }
    }
}
