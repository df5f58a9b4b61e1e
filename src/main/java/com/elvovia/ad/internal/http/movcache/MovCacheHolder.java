package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;
import androidx.media3.datasource.DataSource;

/** The HTTP client side of the movie cache: where bytes that are not cached yet come from. */
public final class MovCacheHolder {
    @NonNull
    public final DataSource.Factory upstream;

    /**
     * MetadataTask makes a new upstream source from this factory each time it reopens the movie.
     */
    public MovCacheHolder(@NonNull DataSource.Factory upstream) {
        this.upstream = upstream;
    }
}
