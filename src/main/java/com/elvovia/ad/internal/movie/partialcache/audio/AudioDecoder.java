/*
 * start() tears down any earlier codec and track, starts a fresh decoder and a streaming 16-bit
 * PCM AudioTrack, and marks the start time. Each run then decodes up to the elapsed wall time plus
 * a lead and reposts itself every 10 ms until stop() clears the codec.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.SampleState;

import java.nio.ByteBuffer;

/** Decodes the audio samples into an AudioTrack, a little ahead of the time played. */
public final class AudioDecoder implements Runnable {
    /**
     * How far ahead of the elapsed time decoding runs, 200 ms, so the track has data queued before
     * it is due.
     */
    public static final long LEAD_US = 200000L;

    @NonNull
    public final MediaFormat format;
    @NonNull
    public final Handler handler;
    @NonNull
    public final AudioController controller;
    public final int sampleRate;
    public final int channelMask;
    @Nullable
    public AudioTrack track;
    @Nullable
    public MediaCodec codec;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Index of a dequeued output buffer not yet fully written to the track, or -1; its offset and
     * size live in info.
     */
    public int pendingIndex = -1;
    public boolean started;
    public long startSampleUs;
    public long startUptimeMs;

    public AudioDecoder(@NonNull MediaFormat format, @NonNull Looper looper, @NonNull AudioController controller) {
        this.format = format;
        this.handler = new Handler(looper);
        this.controller = controller;
        this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        this.channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    }

    // Plays from the first sample kept (see AudioTrackState.getSampleTimeUs).
    public void start() {
        stop();
        codec = SampleState.startDecoder(format, null);
        track = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(channelMask).build())
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        controller.cacheState.audioState.rewind();
        // The target time starts from the sample that holds the position, the same time
        // onAudioStarted starts the clock with.
        startSampleUs = controller.cacheState.audioState.getSampleTimeUs(controller.cacheState.positionUs);
        startUptimeMs = SystemClock.uptimeMillis();
        started = false;
        track.play();
        handler.post(this);
    }

    @Override
    public void run() {
        if (codec == null) {
            return;
        }
        try {
            // Target = start sample time + elapsed wall time + lead; e.g. starting at 1,000,000
            // µs, 300 ms later decodes up to 1,500,000 µs.
            decodeUntil(startSampleUs + (SystemClock.uptimeMillis() - startUptimeMs) * 1000L + LEAD_US);
            // Reposted only after a successful pass; a throw goes to the player's error handling
            // and stops the loop.
            handler.postDelayed(this, 10L);
        } catch (Throwable t) {
            ((MoviePlayer) controller.listener).handleError(
                    new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, t, null));
        }
    }

    // Writes the decoded audio up to the position into the track.
    public void decodeUntil(long positionUs) {
        if (codec == null) {
            return;
        }
        controller.cacheState.audioState.feed(codec);
        for (;;) {
            if (pendingIndex < 0) {
                final int index = SampleState.dequeue(codec, info);
                if (index < 0) {
                    return;
                }
                pendingIndex = index;
            }
            // A buffer later than the target stays pending for a later run, unless it is the end
            // of stream, which is drained at once.
            if (info.presentationTimeUs > positionUs && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                return;
            }
            if (info.size > 0) {
                // A full track takes only part of the buffer: the rest waits for the next run.
                final ByteBuffer output = codec.getOutputBuffer(pendingIndex);
                output.position(info.offset);
                final int written = track.write(output, info.size, AudioTrack.WRITE_NON_BLOCKING);
                // Advances offset and size by what the non-blocking write took, so a partly
                // written buffer resumes where it stopped.
                info.offset += written;
                info.size -= written;
                if (info.size > 0) {
                    return;
                }
            }
            // Only a fully written buffer, or one with no data such as end of stream, is released.
            codec.releaseOutputBuffer(pendingIndex, false);
            pendingIndex = -1;
            if (!started) {
                started = true;
                controller.onAudioStarted();
            }
        }
    }

    public long getPlayedUs() {
        // Frames played over the sample rate, multiplied first to keep precision; e.g. 22050
        // frames at 44100 Hz give 500000 µs.
        return track == null ? 0L : track.getPlaybackHeadPosition() * 1000000L / sampleRate;
    }

    public void stop() {
        handler.removeCallbacks(this);
        pendingIndex = -1;
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
