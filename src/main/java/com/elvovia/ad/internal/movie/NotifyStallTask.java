/*
 * Runnable that tells the player's listener playback has stalled, on whichever thread runs it.
 */
package com.elvovia.ad.internal.movie;

public final class NotifyStallTask implements Runnable {
    public final MoviePlayer player;

    public NotifyStallTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onStall();
    }
}
