package com.elvovia.ad.internal.movie.partialcache;

/** Runs a task posted ahead of the loader's queue; it may run after an error, so a failure is only logged. */
public final class PriorityLoaderTask implements Runnable {
    public final PartialCacheLoader loader;
    public final Runnable task;

    public PriorityLoaderTask(PartialCacheLoader loader, Runnable task) {
        this.loader = loader;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable t) {
            loader.logger.logError(t);
        }
    }
}
