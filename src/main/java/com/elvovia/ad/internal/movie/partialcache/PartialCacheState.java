/*
 * Shared playback state: the sample state of each track, the position, and decoders that start out
 * null. VideoDecoder feeds its codec from videoState through its controller.
 */
package com.elvovia.ad.internal.movie.partialcache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioTrackState;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoState;

public final class PartialCacheState {
    @NonNull
    public final AudioTrackState audioState;
    @NonNull
    public final VideoState videoState;
    /**
     * Playback position in microseconds, starting at 0.
     */
    public long positionUs;
    public boolean audioEnabled = true;
    /**
     * Null until a decoder is built for the track.
     */
    @Nullable
    public VideoDecoder videoDecoder;
    @Nullable
    public AudioDecoder audioDecoder;

    public PartialCacheState(@NonNull AudioTrackState audioState, @NonNull VideoState videoState) {
        this.audioState = audioState;
        this.videoState = videoState;
    }
}
