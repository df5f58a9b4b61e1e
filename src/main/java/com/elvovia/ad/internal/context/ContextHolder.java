/*
 * Bundles what the ad's layout and player share: the image cache, plus a Config holding the ad's
 * info and the partial-cache buffer limit.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.AdDuration;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.cache.ResourceCache;

public final class ContextHolder {
    public static final class Config {
        // How far ahead the partial-cache player buffers; null means 2 seconds.
        @Nullable
        public final AdDuration maxBuffer;
        @NonNull
        public final AdInfo adInfo;

        public Config(@Nullable AdDuration maxBuffer, @NonNull AdInfo adInfo) {
            this.maxBuffer = maxBuffer;
            this.adInfo = adInfo;
        }
    }

    @NonNull
    public final ResourceCache resourceCache;
    @NonNull
    public final Config config;

    /**
     * Both parts are fixed at construction; a new buffer limit or ad needs a new holder.
     */
    public ContextHolder(@NonNull ResourceCache resourceCache, @NonNull Config config) {
        this.resourceCache = resourceCache;
        this.config = config;
    }
}
