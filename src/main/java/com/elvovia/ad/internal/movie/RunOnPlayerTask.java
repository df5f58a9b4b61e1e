package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;

// Runs the callback on the player's thread; a failure here is only logged, since it may be the error handling itself.
public final class RunOnPlayerTask implements Runnable {
    public final MoviePlayer player;
    public final Callback<PartialCacheState> callback;

    public RunOnPlayerTask(MoviePlayer player, Callback<PartialCacheState> callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onResult(player.state);
        } catch (Throwable t) {
            player.logger.logError(t);
        }
    }
}
