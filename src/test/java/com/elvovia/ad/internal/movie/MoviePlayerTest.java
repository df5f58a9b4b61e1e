/*
 * Robolectric tests for MoviePlayer that play the bundled two-second movie through shadowed codecs
 * and audio tracks. Each test builds a player with create() and reaches the first shown frame with
 * prepare(). It then drives start, pause, mute, release, reset or a simulated network outage,
 * polling playerState and state.positionUs through Heard.runUntil. Heard collects the listener's
 * events, so each test can also check the exact order of the events it expects.
 */
package com.elvovia.ad.internal.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.TransferListener;

import com.elvovia.ad.Heard;
import com.elvovia.ad.internal.ad.AdDuration;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.cache.CacheManager;
import com.elvovia.ad.internal.cache.ResourceCache;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.http.movcache.MovCacheHolder;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.movie.MoviePlayer.PlayerState;
import com.elvovia.ad.internal.movie.exoplayer.DataSourceFactories;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.view.MovieView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();
    /**
     * Provides both the player's view and its TextureView; the stall test reads its loading
     * indicator.
     */
    private final MovieView movieView = new MovieView(context);
    private MoviePlayer player;
    // The network: bytes of the movie past this fail to arrive.
    private long reachable = Long.MAX_VALUE;

    /**
     * Runs before every test, so the decoders exist before any player is built.
     */
    @Before
    public void registerDecoders() {
        // Decoders as a device has them: frames pass through; each AAC frame gives 1024 16-bit mono samples.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // Consumes the whole input by moving its position to the limit, then emits 2048 zero
        // bytes, which is 1024 samples at 2 bytes each.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[2048]);
        }));
    }

    /**
     * The timeout becomes AdInfo's second argument, and tests that do not exercise a timeout pass
     * null; the player is given the main looper, the one that Heard.runUntil advances.
     */
    private void create(DataSource.Factory upstream, Long stallTimeoutMs) throws Exception {
        final AdInfo adInfo = new AdInfo(Uri.fromFile(Heard.movie(context)).toString(), stallTimeoutMs);
        player = new MoviePlayer(heard, new CacheManager(context),
                new ContextHolder(new ResourceCache(context.getCacheDir()), new ContextHolder.Config(new AdDuration(1), adInfo)),
                new MovCacheHolder(upstream), movieView, movieView.textureView, Looper.getMainLooper(), new Logger("test"));
    }

    // prepare(), the TextureView's SurfaceTexture made available as the device does, until the first frame shows.
    private void prepare() throws Exception {
        // Robolectric never creates the SurfaceTexture, so the test calls the listener that the
        // player put on the TextureView; that listener must already exist when prepare() returns,
        // or this line throws NullPointerException.
        player.prepare();
        movieView.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 32, 32);
        assertTrue(Heard.runUntil(2000, () -> player.playerState == PlayerState.PAUSE));
    }

    /**
     * Waits up to 3 s, longer than the 2 s movie, for the given state.
     */
    private void startUntil(PlayerState state) throws Exception {
        player.start();
        assertTrue(Heard.runUntil(3000, () -> player.playerState == state));
    }

    /**
     * Compares the whole event list in order, so an extra or missing event fails the test.
     */
    private void assertHeard(String... events) {
        assertEquals(Arrays.asList(events), heard.events);
    }

    @Test
    public void playsFromPrepareToComplete() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), 1000L);
        prepare();
        assertHeard("pause");
        startUntil(PlayerState.PLAYING);
        // While playing, the audio controller reports state 5 and clockSync has audioSync set.
        assertEquals(5, player.audioController.state);
        assertTrue(player.clockSync.audioSync);
        assertTrue(Heard.runUntil(3000, () -> player.playerState == PlayerState.COMPLETE));
        // Position is in microseconds; passing 1.5 s of the 2 s movie shows that it played most of
        // the way before completing.
        assertTrue(player.state.positionUs > 1500000L);
        assertHeard("pause", "playing", "complete");
    }

    // A device's track with a small buffer: a write takes at most 1000 bytes.
    @Implements(AudioTrack.class)
    public static class SmallTrack extends ShadowAudioTrack {
        /**
         * Caps each native write at 1000 bytes, so one 2048-byte decoded AAC frame needs three
         * writes of 1000, 1000 and 48; the test passes only if the player keeps writing the
         * remainder until COMPLETE.
         */
        @Implementation
        @Override
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return super.native_write_native_bytes(data, position, Math.min(size, 1000), format, blocking);
        }
    }

    @Test
    @Config(shadows = SmallTrack.class)
    public void playsAllTheAudioThroughASmallTrack() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), null);
        prepare();
        startUntil(PlayerState.COMPLETE);
    }

    @Test
    public void releaseStopsTheDecodersTheClockAndTheLoader() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), null);
        prepare();
        startUntil(PlayerState.PLAYING);
        final AudioDecoder audio = player.state.audioDecoder;
        final VideoDecoder video = player.state.videoDecoder;
        // After release, the decoders' codec and track are null, the position holds still for 200
        // ms, the loader yields no video, and no event follows "playing".
        player.release();
        Heard.runUntil(100, () -> false);
        assertTrue(audio.codec == null && audio.track == null && video.codec == null);
        final long releasedAt = player.state.positionUs;
        Heard.runUntil(200, () -> false);
        assertEquals(releasedAt, player.state.positionUs);
        assertNull(player.loader.pollVideo());
        assertHeard("pause", "playing");
    }

    @Test
    public void pausesAndResumes() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), null);
        prepare();
        startUntil(PlayerState.PLAYING);
        Heard.runUntil(500, () -> false);
        // Pausing half a second in holds the position for 500 ms with the audio controller at
        // state 3; starting again plays to COMPLETE, and a second pause and playing pair is heard.
        player.pause();
        assertTrue(Heard.runUntil(100, () -> "pause".equals(heard.last())));
        final long pausedAt = player.state.positionUs;
        Heard.runUntil(500, () -> false);
        assertEquals(pausedAt, player.state.positionUs);
        assertEquals(3, player.audioController.state);
        startUntil(PlayerState.COMPLETE);
        assertHeard("pause", "playing", "pause", "playing", "complete");
    }

    @Test
    public void mutesAndUnmutesWhilePlaying() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), null);
        prepare();
        startUntil(PlayerState.PLAYING);
        // Muting releases the audio codec and drops audio sync, yet the position still advances
        // over 200 ms; unmuting restores state 5, the codec and the sync within 20 ms.
        player.setAudioEnabled(false);
        Heard.runUntil(300, () -> false);
        assertEquals(8, player.audioController.state);
        assertTrue(!player.clockSync.audioSync && player.state.audioDecoder.codec == null);
        final long mutedAt = player.state.positionUs;
        Heard.runUntil(200, () -> false);
        assertTrue(player.state.positionUs > mutedAt);
        player.setAudioEnabled(true);
        Heard.runUntil(20, () -> false);
        assertEquals(5, player.audioController.state);
        assertTrue(player.clockSync.audioSync && player.state.audioDecoder.codec != null);
        assertTrue(Heard.runUntil(3000, () -> player.playerState == PlayerState.COMPLETE));
    }

    // Reads of the movie past `reachable` fail, as with a network that is down.
    private DataSource.Factory network() {
        // Each source wraps a FileDataSource and counts bytes from where it was opened, so all of
        // its reads stop at reachable.
        return () -> new DataSource() {
            final FileDataSource file = new FileDataSource();
            long position;

            @Override
            public void addTransferListener(@NonNull TransferListener listener) {
            }

            @Override
            public long open(@NonNull DataSpec spec) throws IOException {
                // Counting starts at the spec's position, so a source reopened at 2500 can still
                // read only 500 bytes before reachable reaches 3000.
                position = spec.position;
                return file.open(spec);
            }

            @Override
            public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
                // Reads at or past reachable throw, as a dropped connection would.
                if (position >= reachable) {
                    throw new IOException("network down");
                }
                // Clamps the request to the bytes left before reachable: at position 2900, a
                // 4096-byte request reads at most 100; with Long.MAX_VALUE the request passes
                // unchanged.
                final int read = file.read(buffer, offset, (int) Math.min(length, reachable - position));
                // A -1 end-of-input result must not move the position back, hence the max with 0.
                position += Math.max(read, 0);
                return read;
            }

            @Override
            public Uri getUri() {
                return file.getUri();
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }

    @Test
    public void stallsUntilTheLoaderHasBufferedAgain() throws Exception {
        // Only the first 3000 bytes arrive, so playback stalls and the loading indicator shows,
        // where visibility 0 is View.VISIBLE; restoring the network lets playback resume within
        // 1.5 s and finish.
        reachable = 3000;
        create(network(), null);
        prepare();
        startUntil(PlayerState.STALL);
        assertTrue(Heard.runUntil(100, () -> "stall".equals(heard.last())));
        assertEquals(0, movieView.loading.getVisibility());
        reachable = Long.MAX_VALUE;
        assertTrue(Heard.runUntil(1500, () -> player.playerState == PlayerState.PLAYING));
        assertTrue(Heard.runUntil(3000, () -> player.playerState == PlayerState.COMPLETE));
        assertHeard("pause", "playing", "stall", "playing", "complete");
    }

    @Test
    public void aStallFailsAfterItsTimeout() throws Exception {
        // With a 500 ms timeout, the stall becomes ERROR within 1.5 s, the stall-timeout error is
        // heard last, the video decoder is gone, and the loader yields no video.
        reachable = 3000;
        create(network(), 500L);
        prepare();
        startUntil(PlayerState.STALL);
        assertTrue(Heard.runUntil(1500, () -> player.playerState == PlayerState.ERROR));
        assertTrue(Heard.runUntil(100, () -> "PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT".equals(heard.last())));
        assertNull(player.state.videoDecoder);
        assertNull(player.loader.pollVideo());
    }

    @Test
    public void resetPreparesAgainFromTheStart() throws Exception {
        create(new DataSourceFactories.DataSourceFactory(context), null);
        prepare();
        startUntil(PlayerState.PLAYING);
        Heard.runUntil(500, () -> false);
        player.reset();
        assertTrue(Heard.runUntil(2000, () -> player.playerState == PlayerState.PAUSE));
        assertEquals(0L, player.state.positionUs);
        startUntil(PlayerState.COMPLETE);
        assertHeard("pause", "playing", "pause", "playing", "complete");
    }
}
