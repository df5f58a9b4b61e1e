/*
 * Audio track's sample state; everything it does comes from SampleState.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import com.elvovia.ad.internal.movie.partialcache.SampleState;

public final class AudioTrackState extends SampleState {
}
