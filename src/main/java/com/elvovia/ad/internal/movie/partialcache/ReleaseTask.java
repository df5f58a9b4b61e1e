package com.elvovia.ad.internal.movie.partialcache;

/** Frees what the loader holds now; tasks that still hold it then stop. */
public final class ReleaseTask implements Runnable {
    public final MetadataHolder holder;

    public ReleaseTask(PartialCacheLoader loader) {
        this.holder = loader.metadataHolder;
    }

    @Override
    public void run() {
        holder.released = true;
        holder.close();
        holder.extractor.release();
        holder.video.samples.clear();
        holder.audio.samples.clear();
    }
}
