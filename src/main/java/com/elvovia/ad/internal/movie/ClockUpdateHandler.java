/*
 * Runs one clock tick against the shared PartialCacheState. It first tops up the buffered samples
 * to positionUs plus maxBufferUs, then picks one of three outcomes. If a track has reached end of
 * stream past the tick position, playback becomes COMPLETE. If a track's buffer falls short of the
 * position, playback becomes STALL and a stall timeout check may be scheduled. Otherwise the
 * position advances and audio and video are decoded and trimmed up to it. The complete and stall
 * outcomes both reset the clock, stop audio and release the video decoder before posting view and
 * listener notifications.
 */
package com.elvovia.ad.internal.movie;

import android.os.SystemClock;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoState;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.ViewEndTask;
import com.elvovia.ad.internal.view.ViewStallTask;

public final class ClockUpdateHandler implements Callback<PartialCacheState> {
    public final MoviePlayer player;
    /**
     * Clock position in microseconds that this tick applies to; it is fixed at construction.
     */
    public final long positionUs;

    public ClockUpdateHandler(MoviePlayer player, long positionUs) {
        this.player = player;
        this.positionUs = positionUs;
    }

    @Override
    public void onResult(PartialCacheState state) {
        // A tick handled in any state other than PLAYING only logs a warning and changes nothing.
        if (player.playerState != MoviePlayer.PlayerState.PLAYING) {
            player.logger.w(String.format("onClockUpdate unexpected state: %s", player.playerState));
            return;
        }

        // Pulls samples ahead of the clock before the end and buffer checks read the track ends;
        // e.g. a tick at 3,000,000 us with a 2,000,000 us max buffer fills both tracks up to
        // 5,000,000 us.
        player.ensureBuffered(positionUs + player.maxBufferUs);

        // Completion is tested first, so when video has ended but audio is under-buffered, the
        // tick completes rather than stalls.
        if (MoviePlayer.isEnded(player, positionUs)) {
            player.playerState = MoviePlayer.PlayerState.COMPLETE;
            player.clockSync.reset();
            player.audioController.stop(state);
            VideoDecoder videoDecoder = state.videoDecoder;
            if (videoDecoder != null) {
                videoDecoder.release();
            }
            MovieView movieView = player.movieView;
            movieView.handler.post(new ViewEndTask(movieView));
            player.mainHandler.post(new NotifyCompleteTask(player));
            return;
        }

        if (!MoviePlayer.hasBuffer(player, positionUs)) {
            player.playerState = MoviePlayer.PlayerState.STALL;

            // stall のタイムアウトをセットする。すでにセットされている場合は何もしない。
            if (player.stallConfig != null && player.stallConfig.stallTimeout != null && player.stallToken == null) {
                // The token marks a pending timeout and also tags the posted check, so pause() can
                // drop it with removeCallbacksAndMessages(stallToken).
                player.stallToken = new Object();
                // The deadline is in uptime milliseconds; e.g. uptime 10,000 with stallTimeout
                // 5,000 gives 15,000.
                player.stallDeadline = SystemClock.uptimeMillis() + player.stallConfig.stallTimeout;
                if (player.stallToken != null) {
                    if (SystemClock.uptimeMillis() > player.stallDeadline) {
                        player.handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
                    } else {
                        // The first StallCheckTask is posted to run 500 ms later on the player
                        // handler, tagged with the token.
                        player.playerHandler.postAtTime(new StallCheckTask(player), player.stallToken, SystemClock.uptimeMillis() + 500L);
                    }
                }
            }

            // The stall branch stops the clock and audio and releases the decoder, but
            // state.videoDecoder keeps its reference.
            player.clockSync.reset();
            player.audioController.stop(state);
            VideoDecoder videoDecoder = state.videoDecoder;
            if (videoDecoder != null) {
                videoDecoder.release();
            }
            MovieView movieView = player.movieView;
            movieView.handler.post(new ViewStallTask(movieView));
            player.mainHandler.post(new NotifyStallTask(player));
            return;
        }

        // Normal tick: the new position is stored, and getPositionMs and the decoder start calls
        // read it from there.
        state.positionUs = positionUs;
        AudioController audioController = player.audioController;
        // Audio is trimmed in every controller state except 1, and decoded up to the position only
        // in state 6.
        if (audioController.state != 1) {
            state.audioState.trim(positionUs);
        }
        if (audioController.state == 6) {
            state.audioDecoder.decodeUntil(positionUs);
        }
        VideoDecoder videoDecoder = state.videoDecoder;
        if (videoDecoder != null) {
            VideoState videoState = state.videoState;
            // End of video is computed from videoState before renderUntil and trim run; e.g. with
            // the last sample ending at 9,000,000 us and a tick at 9,020,000 us, the final frames
            // are rendered, then the decoder is released and set to null so later ticks skip
            // video.
            boolean videoEnded = videoState.eos && positionUs > videoState.endPositionUs;
            videoDecoder.renderUntil(positionUs);
            state.videoState.trim(positionUs);
            if (videoEnded) {
                VideoDecoder currentDecoder = state.videoDecoder;
                if (currentDecoder != null) {
                    currentDecoder.release();
                    state.videoDecoder = null;
                }
            }
        }
    }
}
