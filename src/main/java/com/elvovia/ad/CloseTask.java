package com.elvovia.ad;

/** Releases the closed ad's movie player once the close has run. */
public final class CloseTask implements Runnable {
    public final AdController controller;

    public CloseTask(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.player.release();
    }
}
