/*
 * Declares no methods; PartialCacheLoader keeps an instance as its listener.
 */
package com.elvovia.ad.internal.movie.partialcache;

public interface PartialCacheListener {
}
