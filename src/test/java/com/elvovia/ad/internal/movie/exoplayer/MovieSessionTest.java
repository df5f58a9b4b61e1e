/*
 * Robolectric tests for the ExoPlayer-based MovieSession that MoviePlayerFactory builds. They
 * cover playing the bundled movie to its end, a missing file turning into an ad error, and
 * resumeWithTimeout failing for a player that never becomes ready. Each session's event handler is
 * given an AdController whose listener is Heard, so errors that reach the ad show up as Heard's
 * events.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.AdController;
import com.elvovia.ad.Heard;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.fullscreen.FullScreen;
import com.elvovia.ad.internal.cache.ResourceCache;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.layouter.ResizableLayouter;
import com.elvovia.ad.internal.view.MovieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MovieSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MovieView movieView = new MovieView(context);
    private final Heard heard = new Heard();

    /**
     * The FullScreen has no overlays and uses the movie URL as its resource; the controller is set
     * right after create(), before any runUntil idles the main looper.
     */
    private MovieSession session(String url, Long timeoutMs) {
        final AdInfo adInfo = new AdInfo(url, timeoutMs);
        final MovieSession session = MoviePlayerFactory.create(context,
                new DataSourceFactories.DataSourceFactory(context), movieView.textureView, movieView,
                MediaItem.fromUri(url), adInfo);
        session.eventHandler.controller = new AdController(context, adInfo,
                new ResizableLayouter.LayoutConfig(new FullScreen(false, null, null, null, null, null,
                        new AdResource(url), null)),
                new ContextHolder(new ResourceCache(context.getCacheDir()), new ContextHolder.Config(null, adInfo)),
                heard);
        return session;
    }

    @Test
    public void playsTheMovieToItsEnd() throws Exception {
        final MovieSession session = session(Uri.fromFile(Heard.movie(context)).toString(), 1000L);
        final ExoPlayer player = session.movie.player;
        // The session starts playing without any call from the test, within 1 s.
        assertTrue(Heard.runUntil(1000, player::isPlaying));
        final int start = session.getCurrentPositionMs();
        // The position must move more than 200 ms within 500 ms, showing that playback advances.
        assertTrue(Heard.runUntil(500, () -> session.getCurrentPositionMs() > start + 200));
        assertTrue(Heard.runUntil(3000, () -> player.getPlaybackState() == Player.STATE_ENDED));
        // Lets work posted at the end run before the keep-screen-on flag is read.
        Heard.runUntil(10, () -> false);
        assertFalse(movieView.getKeepScreenOn());
        // Ready within the 1 s timeout, so the 2 s movie never timed out.
        assertEquals(Collections.emptyList(), heard.events);
    }

    @Test
    public void aMissingFileReachesTheAdAsFileNotFound() throws Exception {
        // ExoPlayer reports from its own thread, so the test polls for up to 10 s until the
        // failure reaches the ad.
        session(Uri.fromFile(new File(context.getCacheDir(), "none.mp4")).toString(), null);
        assertTrue(Heard.runUntil(10000, () -> !heard.events.isEmpty()));
        assertEquals("EXOPLAYER_IO_FILE_NOT_FOUND", heard.last());
    }

    @Test
    public void resumeWithTimeoutFailsWhenNeverReady() throws Exception {
        final ExoPlayerEventHandler handler = session(Uri.fromFile(Heard.movie(context)).toString(), 1000L).eventHandler;
        // A fresh ExoPlayer with no media never becomes ready, so its 1000 ms limit runs out and
        // the shared handler reports the playback-timeout error.
        final ExoMoviePlayer idle = new ExoMoviePlayer(new ExoPlayer.Builder(context).build(), movieView, 1000L, handler);
        idle.resumeWithTimeout();
        assertTrue(Heard.runUntil(2000, () -> !heard.events.isEmpty()));
        assertEquals("EXOPLAYER_PLAYBACK_TIMEOUT", heard.last());
    }
}
