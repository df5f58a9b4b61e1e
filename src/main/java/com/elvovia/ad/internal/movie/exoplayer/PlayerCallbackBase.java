/*
 * An empty marker interface that declares no methods.
 */
package com.elvovia.ad.internal.movie.exoplayer;

public interface PlayerCallbackBase {
}
