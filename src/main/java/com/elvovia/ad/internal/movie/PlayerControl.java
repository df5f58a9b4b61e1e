package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.AdError;

/**
 * The player as its caller drives it. Results come back through Listener.
 */
public interface PlayerControl {
    /** What the player tells its caller, on the main thread. */
    interface Listener {
        void onPlaying();

        // Also once the first frame shows after prepare(): the player is ready to start.
        void onPause();

        void onStall();

        void onComplete();

        void onError(AdError error);
    }

    void prepare();

    void start();

    void pause();

    void reset();

    void release();

    void setAudioEnabled(boolean enabled);

    int getPositionMs();
}
