/*
 * Receives the video and audio MediaFormat once metadata is known and creates the decoders needed
 * for the first frame. It moves the player from WAITING_METADATA to
 * REQUESTING_SURFACE_FOR_FIRST_FRAME, builds a VideoDecoder on the video controller's looper and
 * requests a surface, whose arrival MoviePlayer.onSurfaceCreated handles. An audio decoder is
 * created only when an audio format exists and the audio controller is in state 1. The handler
 * ends by filling the sample buffers ahead of the current position.
 */
package com.elvovia.ad.internal.movie;

import android.media.MediaFormat;
import android.os.Handler;
import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoController;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;

public final class MetadataReadyHandler implements Callback<PartialCacheState> {
    public final MoviePlayer movie;
    public final MediaFormat videoFormat;
    public final MediaFormat audioFormat;

    public MetadataReadyHandler(MoviePlayer movie, MediaFormat videoFormat,
                                MediaFormat audioFormat) {
        this.movie = movie;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }

    @Override
    public void onResult(PartialCacheState state) {
        // Only the WAITING_METADATA set by prepare() is accepted; any other state logs and
        // returns.
        if (movie.playerState != MoviePlayer.PlayerState.WAITING_METADATA) {
            movie.logger.w(String.format("onMetaDataPrepared unexpected state: %s", movie.playerState.toString()));
            return;
        }
        movie.playerState = MoviePlayer.PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;

        // 最初のフレームを描画するためにデコーダーを用意し、Surface を要求する。
        VideoController videoController = movie.videoController;
        state.videoDecoder = new VideoDecoder(videoFormat, new Handler(videoController.handler.getLooper()), videoController);
        movie.textureSurface.requestSurface();

        // A null audioFormat marks audio disabled, so isEnded, hasBuffer and ensureBuffered ignore
        // the audio track from then on.
        movie.audioState.enabled = audioFormat != null;
        if (audioFormat != null) {
            AudioController audioController = movie.audioController;
            if (audioController.state == 1) {
                // The new controller state follows the current audioEnabled flag: 3 when enabled,
                // 7 when muted.
                audioController.state = state.audioEnabled ? 3 : 7;
                state.audioDecoder = new AudioDecoder(audioFormat, audioController.handler.getLooper(), audioController);
            }
        }

        movie.ensureBuffered(state.positionUs + movie.maxBufferUs);
    }
}
