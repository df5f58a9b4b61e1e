/*
 * Runnable that hands a fixed AdError to the player's listener when run, so the error can be
 * delivered from another thread.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.AdError;

public final class NotifyErrorTask implements Runnable {
    public final MoviePlayer player;
    public final AdError error;

    public NotifyErrorTask(MoviePlayer player, AdError error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        player.listener.onError(error);
    }
}
