/*
 * Collects what an Mp4Extractor produces while reading a movie. As the ExtractorOutput, it hands
 * the extractor one Track for video, one for audio and a discarding output for any other track
 * type. Each Track assembles the bytes and metadata it is given into MediaSample objects, queued
 * in the order they arrive. The holder also keeps the data source and extractor input being read,
 * the next read position and flags for progress, and close drops the source and input.
 */
package com.elvovia.ad.internal.movie.partialcache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSource;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

/** What one prepare() of the loader reads: the demuxer, where it stands in the movie, and each track's samples. */
public final class MetadataHolder implements ExtractorOutput {
    public final Mp4Extractor extractor = new Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED);
    /**
     * Mp4Extractor fills this when it needs the input to continue from another byte offset.
     */
    public final PositionHolder positionHolder = new PositionHolder();
    public final Track video = new Track();
    public final Track audio = new Track();
    @Nullable
    public DataSource dataSource;
    @Nullable
    public ExtractorInput input;
    // Where the next read of the movie starts.
    public long position;
    public boolean initialized;
    public boolean tracksEnded;
    public boolean metadataSent;
    public boolean ended;
    public boolean released;

    @NonNull
    @Override
    public TrackOutput track(int id, int type) {
        // Every video track shares the one video Track, and every audio track the audio Track;
        // each other track gets a new discarding output, so its data is skipped.
        return type == C.TRACK_TYPE_VIDEO ? video : type == C.TRACK_TYPE_AUDIO ? audio : new DiscardingTrackOutput();
    }

    @Override
    public void endTracks() {
        tracksEnded = true;
    }

    @Override
    public void seekMap(@NonNull SeekMap seekMap) {
    }

    public void close() {
        final DataSource closing = dataSource;
        // The fields are cleared before closing, so the holder stops referring to the source even
        // when close throws; an IOException from close is ignored.
        dataSource = null;
        input = null;
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static final class Track implements TrackOutput {
        @Nullable
        public Format format;
        public final ArrayDeque<MediaSample> samples = new ArrayDeque<>();
        // Sample data not yet claimed by sampleMetadata.
        public final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        @Override
        public void format(@NonNull Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(@NonNull DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
                throws IOException {
            final byte[] data = new byte[length];
            // The read may return fewer bytes than length; only the bytes actually read are
            // appended.
            final int read = input.read(data, 0, length);
            // At end of input, the end result is returned when the extractor allows ending here;
            // otherwise an EOFException is thrown.
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) {
                    return read;
                }
                throw new EOFException();
            }
            pending.write(data, 0, read);
            return read;
        }

        @Override
        public void sampleData(@NonNull ParsableByteArray data, int length, int sampleDataPart) {
            // Copies from the array's current position and then advances it past those bytes.
            pending.write(data.getData(), data.getPosition(), length);
            data.skipBytes(length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, @Nullable CryptoData cryptoData) {
            // pending ends with this sample's bytes followed by offset bytes of later data. With
            // 120 bytes pending, size 100 and offset 20, end is 100 and the sample takes bytes 0
            // to 99.
            final byte[] all = pending.toByteArray();
            final int end = all.length - offset;
            samples.add(new MediaSample(timeUs, flags, Arrays.copyOfRange(all, end - size, end)));
            // Any bytes before the sample are dropped; only the trailing offset bytes stay in
            // pending for the next sample.
            pending.reset();
            pending.write(all, end, offset);
        }
    }
}
