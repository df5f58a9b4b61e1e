/*
 * Builds a MovieSession whose media source factory reads from the given data source factory and
 * uses the load-error policy held by PlayerConfig.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.view.MovieView;

public final class MoviePlayerFactory {

    static {
        // Reading the shared policy forces PlayerConfig to be initialized.
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy =
                PlayerConfig.loadErrorPolicy;
    }

    /**
     * The data source factory is used only here, so it reaches MovieSession only inside the media
     * source factory.
     */
    @NonNull
    public static MovieSession create(
            @NonNull Context context,
            @NonNull DataSourceFactories.DataSourceFactory dataSourceFactory,
            @NonNull TextureView textureView,
            @NonNull MovieView movieView, @NonNull MediaItem mediaItem,
            @NonNull AdInfo adInfo) {
        // A new media source factory is built on each call, with the policy read from PlayerConfig
        // at that time.
        DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(PlayerConfig.loadErrorPolicy);
        return new MovieSession(
                context, mediaSourceFactory, textureView, movieView, mediaItem, adInfo);
    }
}
