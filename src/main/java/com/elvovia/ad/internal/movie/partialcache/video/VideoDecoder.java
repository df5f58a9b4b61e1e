package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.SampleState;

/** Decodes the video samples onto the Surface, each frame shown once the clock reaches it. */
public final class VideoDecoder implements Runnable {
    @NonNull
    public final MediaFormat format;
    @NonNull
    public final Handler handler;
    @NonNull
    public final VideoController controller;
    @Nullable
    public MediaCodec codec;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    // The decoded frame waiting for its time, or -1.
    public int pendingIndex = -1;
    // Where start() shows its first frame; Long.MIN_VALUE once shown.
    public long firstFrameUs = Long.MIN_VALUE;

    public VideoDecoder(@NonNull MediaFormat format, @NonNull Handler handler, @NonNull VideoController controller) {
        this.format = format;
        this.handler = handler;
        this.controller = controller;
    }

    // Decodes from the rewound samples and shows the frame at the position, then tells the controller.
    public void start(@NonNull Surface surface, long positionUs) {
        release();
        codec = SampleState.startDecoder(format, surface);
        firstFrameUs = positionUs;
        handler.post(this);
    }

    @Override
    public void run() {
        if (codec == null || firstFrameUs == Long.MIN_VALUE) {
            return;
        }
        try {
            if (drain(firstFrameUs, true)) {
                firstFrameUs = Long.MIN_VALUE;
                controller.onFrameShown();
            } else {
                handler.postDelayed(this, 10L);
            }
        } catch (Throwable t) {
            ((MoviePlayer) controller.listener).handleError(
                    new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, t, null));
        }
    }

    public void renderUntil(long positionUs) {
        if (codec != null) {
            drain(positionUs, false);
        }
    }

    /**
     * Feeds the decoder and shows the frames up to the position. For the first frame, the frames
     * before it are dropped, and it returns whether the frame at the position (or the end) is shown.
     */
    private boolean drain(long positionUs, boolean firstFrame) {
        controller.cacheState.videoState.feed(codec);
        for (;;) {
            if (pendingIndex < 0) {
                final int index = SampleState.dequeue(codec, info);
                if (index < 0) {
                    return false;
                }
                pendingIndex = index;
            }
            final boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (!firstFrame && !end && info.presentationTimeUs > positionUs) {
                return false;
            }
            final boolean shown = end || info.presentationTimeUs >= positionUs;
            codec.releaseOutputBuffer(pendingIndex, !end && (shown || !firstFrame));
            pendingIndex = -1;
            if (firstFrame && shown) {
                return true;
            }
        }
    }

    public void release() {
        handler.removeCallbacks(this);
        pendingIndex = -1;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
