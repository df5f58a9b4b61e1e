package com.elvovia.ad.internal.movie.partialcache;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/** The samples of one track taken from the loader, from the last key frame before the position on. */
public abstract class SampleState {
    public final ArrayList<MediaSample> samples = new ArrayList<>();
    // The next sample to queue into the decoder.
    public int cursor;
    public boolean enabled;
    public boolean eos;
    public boolean eosQueued;
    public long endPositionUs = -1L;

    public void add(@NonNull MediaSample sample) {
        if ((sample.flags & C.BUFFER_FLAG_END_OF_STREAM) != 0) {
            eos = true;
        } else {
            samples.add(sample);
            endPositionUs = sample.timeUs;
        }
    }

    public void clear() {
        samples.clear();
        cursor = 0;
        eos = false;
        eosQueued = false;
        endPositionUs = -1L;
    }

    // Drops what lies before the last key frame at or before the position.
    public void trim(long positionUs) {
        int keep = 0;
        for (int i = 0; i < samples.size() && samples.get(i).timeUs <= positionUs; i++) {
            if ((samples.get(i).flags & C.BUFFER_FLAG_KEY_FRAME) != 0) {
                keep = i;
            }
        }
        samples.subList(0, keep).clear();
        cursor = Math.max(0, cursor - keep);
    }

    public void rewind() {
        cursor = 0;
        eosQueued = false;
    }

    // The time of the sample that holds the position, where decoding starts again after trim(positionUs).
    public long getSampleTimeUs(long positionUs) {
        long timeUs = samples.isEmpty() ? positionUs : samples.get(0).timeUs;
        for (MediaSample sample : samples) {
            if (sample.timeUs > positionUs) {
                break;
            }
            timeUs = sample.timeUs;
        }
        return timeUs;
    }

    // Queues the next samples, and the end of stream once all are in, into the codec's free input buffers.
    public void feed(@NonNull MediaCodec codec) {
        while (cursor < samples.size() || (eos && !eosQueued)) {
            final int index = codec.dequeueInputBuffer(0);
            if (index < 0) {
                return;
            }
            if (cursor < samples.size()) {
                final MediaSample sample = samples.get(cursor++);
                codec.getInputBuffer(index).put(sample.data);
                codec.queueInputBuffer(index, 0, sample.data.length, sample.timeUs, 0);
            } else {
                eosQueued = true;
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    // A started decoder for the track's format, as the device has one.
    @NonNull
    public static MediaCodec startDecoder(@NonNull MediaFormat format, @Nullable Surface surface) {
        final MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        codec.configure(format, surface, null, 0);
        codec.start();
        return codec;
    }

    // The next decoded buffer's index, or a negative value while there is none.
    public static int dequeue(@NonNull MediaCodec codec, @NonNull MediaCodec.BufferInfo info) {
        int index;
        do {
            index = codec.dequeueOutputBuffer(info, 0);
        } while (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
        return index;
    }
}
