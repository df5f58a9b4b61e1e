// Stand-in for an app-monitoring tool's bridge: outside code that no registry serves.
// It hands each call straight on to the player.
package com.safedk.android.internal.partials;

import androidx.media3.exoplayer.ExoPlayer;

public final class LINEVideoBridge {
    public static void ExoPlayerPlay(ExoPlayer player) {
        player.play();
    }

    public static void ExoPlayerPause(ExoPlayer player) {
        player.pause();
    }

    public static void ExoPlayerRelease(ExoPlayer player) {
        player.release();
    }
}
