/*
 * Runnable that reports completion to the player's listener on whichever thread runs it.
 */
package com.elvovia.ad.internal.movie;

public final class NotifyCompleteTask implements Runnable {
    public final MoviePlayer player;

    public NotifyCompleteTask(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onComplete();
    }
}
