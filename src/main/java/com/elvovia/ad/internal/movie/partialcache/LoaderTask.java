/*
 * Wraps a loader step so that anything it throws becomes an AdError passed to the player's
 * handleError.
 */
package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.movie.MoviePlayer;

/** Runs a loader task; what it throws reaches the player's error handling. */
public final class LoaderTask implements Runnable {
    public final PartialCacheLoader loader;
    public final Runnable task;

    public LoaderTask(PartialCacheLoader loader, Runnable task) {
        this.loader = loader;
        this.task = task;
    }

    @Override
    public void run() {
        // Catching Throwable covers Errors as well as exceptions, and the original is kept as the
        // AdError's cause; the loader's listener must be a MoviePlayer for the cast.
        try {
            task.run();
        } catch (Throwable t) {
            ((MoviePlayer) loader.listener).handleError(
                    new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, t, null));
        }
    }
}
