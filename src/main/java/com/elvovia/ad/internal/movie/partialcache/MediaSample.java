/*
 * One demuxed sample: its time in microseconds, its buffer flags and its bytes.
 */
package com.elvovia.ad.internal.movie.partialcache;

import androidx.annotation.NonNull;
import androidx.media3.common.C;

public final class MediaSample {
    /**
     * A shared marker with an empty payload, C.TIME_END_OF_SOURCE as its time and the
     * end-of-stream flag.
     */
    public static final MediaSample END_OF_STREAM = new MediaSample(C.TIME_END_OF_SOURCE, C.BUFFER_FLAG_END_OF_STREAM, new byte[0]);

    public final long timeUs;
    // C.BUFFER_FLAG_*
    public final int flags;
    @NonNull
    public final byte[] data;

    public MediaSample(long timeUs, int flags, @NonNull byte[] data) {
        this.timeUs = timeUs;
        this.flags = flags;
        this.data = data;
    }
}
