/*
 * Runnable that tells the player's listener playback is running, on whichever thread runs it.
 */
package com.elvovia.ad.internal.movie;

public final class NotifyPlayingTask implements Runnable {
    public final MoviePlayer player;

    public NotifyPlayingTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onPlaying();
    }
}
