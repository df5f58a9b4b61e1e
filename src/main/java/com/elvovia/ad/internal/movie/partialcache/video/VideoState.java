/*
 * Video track's sample state; VideoDecoder feeds its codec from it.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import com.elvovia.ad.internal.movie.partialcache.SampleState;

public final class VideoState extends SampleState {
}
