package com.elvovia.ad.internal.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/** The movie cache: what has been downloaded of each movie, kept for the next read. */
public final class CacheManager {
    public static final long MAX_BYTES = 100L * 1024 * 1024;

    @NonNull
    public final SimpleCache cache;

    public CacheManager(@NonNull Context context) {
        this.cache = new SimpleCache(new File(context.getCacheDir(), "elvovia-movies"),
                new LeastRecentlyUsedCacheEvictor(MAX_BYTES), new StandaloneDatabaseProvider(context));
    }
}
