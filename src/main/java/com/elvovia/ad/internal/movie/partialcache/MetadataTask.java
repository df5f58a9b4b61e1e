/*
 * Runs on the loader's handler and reposts itself as a LoaderTask after each run until the holder
 * is ended or released. The input opens lazily through a CacheDataSource at holder.position, so
 * after a close or seek the next run reopens there. Formats go to the player thread once, and a
 * StallCheckTask is posted to the player whenever the sample count grew.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.MediaFormatUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;

import com.elvovia.ad.internal.movie.MetadataReadyHandler;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.StallCheckTask;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads the movie through the cache, a few samples a run: hands the tracks' formats to the player
 * once the demuxer has them, tells it when samples have arrived, and runs again until the end.
 * A read that fails once the movie has started is tried again later: the stall waits for it.
 */
public final class MetadataTask implements Runnable {
    /**
     * Caps extractor reads per run so one run does not hold the loader's thread for the whole
     * movie.
     */
    public static final int READS_PER_RUN = 32;
    public static final long RETRY_DELAY_MS = 1000L;

    public final PartialCacheLoader loader;
    public final MetadataHolder holder;

    public MetadataTask(PartialCacheLoader loader) {
        this.loader = loader;
        this.holder = loader.metadataHolder;
    }

    @Override
    public void run() {
        // A release or the end of stream stops the chain: nothing is reposted.
        if (holder.released || holder.ended) {
            return;
        }
        // Samples counted before the read, to tell afterwards whether the player should check its
        // stall.
        final int loaded = holder.video.samples.size() + holder.audio.samples.size();
        long delayMs = 0L;
        try {
            read();
        } catch (IOException e) {
            // Parser errors, and any failure before the formats were sent, are not retried and
            // escape as unchecked; later I/O failures are retried.
            if (e instanceof ParserException || !holder.metadataSent) {
                throw new UncheckedIOException(e);
            }
            loader.logger.w("Reading the movie failed, trying again: " + e);
            if (holder.input != null) {
                // Saves where reading got to, so the reopened input resumes from that offset
                // instead of the start.
                holder.position = holder.input.getPosition();
            }
            holder.close();
            delayMs = RETRY_DELAY_MS;
        }
        final MoviePlayer player = (MoviePlayer) loader.listener;
        // tracksEnded means the extractor has declared its tracks; the formats are sent once, and
        // either may be null.
        if (!holder.metadataSent && holder.tracksEnded) {
            holder.metadataSent = true;
            player.runOnPlayerThread(new MetadataReadyHandler(
                    player, toMediaFormat(holder.video.format), toMediaFormat(holder.audio.format)));
        }
        if (holder.video.samples.size() + holder.audio.samples.size() != loaded) {
            player.playerHandler.post(new StallCheckTask(player));
        }
        if (!holder.ended) {
            loader.handler.postDelayed(new LoaderTask(loader, this), delayMs);
        }
    }

    private void read() throws IOException {
        if (holder.input == null) {
            // Bytes come from the cache, and what it lacks from the upstream source, which also
            // fills it.
            holder.dataSource = new CacheDataSource(loader.cacheManager.cache, loader.movCacheHolder.upstream.createDataSource());
            final long length = holder.dataSource.open(new DataSpec.Builder()
                    .setUri(loader.contextHolder.config.adInfo.movieUrl).setPosition(holder.position).build());
            // An unknown length stays unset; a known length is added to the start offset, e.g.
            // position 4096 with 10000 bytes left ends at 14096.
            holder.input = new DefaultExtractorInput(holder.dataSource, holder.position,
                    length == C.LENGTH_UNSET ? C.LENGTH_UNSET : holder.position + length);
            if (!holder.initialized) {
                holder.initialized = true;
                holder.extractor.init(holder);
            }
        }
        int result = Extractor.RESULT_CONTINUE;
        // The formats go to the player as soon as the demuxer has them.
        for (int i = 0; i < READS_PER_RUN && result == Extractor.RESULT_CONTINUE
                && (holder.metadataSent || !holder.tracksEnded); i++) {
            result = holder.extractor.read(holder.input, holder.positionHolder);
        }
        if (result == Extractor.RESULT_CONTINUE) {
            return;
        }
        holder.close();
        // A seek request sets the next open position to the extractor's target.
        if (result == Extractor.RESULT_SEEK) {
            holder.position = holder.positionHolder.position;
        } else {
            // Any other result ends the input: both tracks get an end-of-stream marker and the
            // chain stops.
            holder.ended = true;
            holder.video.samples.add(MediaSample.END_OF_STREAM);
            holder.audio.samples.add(MediaSample.END_OF_STREAM);
        }
    }

    @Nullable
    private static MediaFormat toMediaFormat(@Nullable Format format) {
        return format == null ? null : MediaFormatUtil.createMediaFormatFromFormat(format);
    }
}
