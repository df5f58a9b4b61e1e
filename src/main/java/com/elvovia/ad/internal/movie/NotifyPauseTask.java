/*
 * Runnable that tells the player's listener playback paused, on whichever thread runs it.
 */
package com.elvovia.ad.internal.movie;

public final class NotifyPauseTask implements Runnable {
    public final MoviePlayer player;

    public NotifyPauseTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onPause();
    }
}
