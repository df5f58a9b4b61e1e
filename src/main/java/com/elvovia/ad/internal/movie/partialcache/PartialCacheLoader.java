/*
 * Holds the collaborators the movie loader works with and hands out demuxed samples one track at a
 * time. Samples come from metadataHolder, which owns a video and an audio sample collection.
 * pollVideo and pollAudio each call poll() on one of those collections. ReleaseTask captures the
 * holder that is current when it is built, then marks it released, closes it and clears both
 * collections.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.cache.CacheManager;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.http.movcache.MovCacheHolder;
import com.elvovia.ad.internal.logger.Logger;

/** Demuxes the ad's movie, read through the movie cache, ahead of the player. */
public final class PartialCacheLoader {
    @NonNull
    public final Logger logger;
    @NonNull
    public final CacheManager cacheManager;
    @NonNull
    public final ContextHolder contextHolder;
    @NonNull
    public final MovCacheHolder movCacheHolder;
    @NonNull
    public final PartialCacheListener listener;
    @NonNull
    public final Looper looper;
    // Set by each prepare(); a new one each time.
    @Nullable
    public Handler handler;
    /**
     * Null until a movie is loaded. A ReleaseTask frees only the holder it captured, so a holder
     * set here later is untouched by an earlier task.
     */
    @Nullable
    public MetadataHolder metadataHolder;

    /**
     * Stores each collaborator as given. handler and metadataHolder stay null, so both poll
     * methods return null until a holder is set.
     */
    public PartialCacheLoader(@NonNull Logger logger, @NonNull CacheManager cacheManager,
                              @NonNull ContextHolder contextHolder, @NonNull MovCacheHolder movCacheHolder,
                              @NonNull PartialCacheListener listener, @NonNull Looper looper) {
        this.logger = logger;
        this.cacheManager = cacheManager;
        this.contextHolder = contextHolder;
        this.movCacheHolder = movCacheHolder;
        this.listener = listener;
        this.looper = looper;
    }

    // The next video sample, null while none is loaded.
    @Nullable
    public MediaSample pollVideo() {
        return metadataHolder == null ? null : metadataHolder.video.samples.poll();
    }

    /**
     * Same as pollVideo, but reads the audio track's samples.
     */
    @Nullable
    public MediaSample pollAudio() {
        return metadataHolder == null ? null : metadataHolder.audio.samples.poll();
    }
}
