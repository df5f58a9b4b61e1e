/*
 * One load error policy with ExoPlayer's default rules, created when the class loads.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public final class PlayerConfig {
    // Shared by every movie session.
    public static final DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
}
