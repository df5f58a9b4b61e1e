/*
 * Starts playback without audio: a player still preparing switches to PLAYING, its clock runs on
 * its own from the state's position, and the loading view hides.
 */
package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;

/** The video is ready and no audio is to wait for: play on the elapsed time. */
public final class AudioDisabledCallback implements Callback<PartialCacheState> {
    public final MoviePlayer player;

    public AudioDisabledCallback(MoviePlayer player) {
        this.player = player;
    }

    @Override
    public void onResult(PartialCacheState state) {
        if (player.playerState != MoviePlayer.PlayerState.VIDEO_PREPARING
                && player.playerState != MoviePlayer.PlayerState.AUDIO_PREPARING) {
            return;
        }
        player.playerState = MoviePlayer.PlayerState.PLAYING;
        // Clears audio sync so the clock is not driven by an audio track.
        player.clockSync.audioSync = false;
        player.clockSync.start(state.positionUs);
        player.movieView.hideLoading();
    }
}
