package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdInfo {
    @NonNull
    public final String movieUrl;
    // Milliseconds a stalled movie may wait for its buffer before it fails; null waits on.
    @Nullable
    public final Long stallTimeout;

    public AdInfo(@NonNull String movieUrl, @Nullable Long stallTimeout) {
        this.movieUrl = movieUrl;
        this.stallTimeout = stallTimeout;
    }
}
