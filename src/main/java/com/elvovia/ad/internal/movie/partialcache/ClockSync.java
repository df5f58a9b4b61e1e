/*
 * Drives the movie clock with a tick that reposts itself on the player's handler every TICK_MS.
 * start records the starting position and posts the first tick. Each run adds the real time since
 * the previous tick and sends a ClockUpdateHandler with the new position to the player thread.
 * reset stops the loop. The listener must be a MoviePlayer, because both the constructor and run
 * cast it.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.os.Handler;
import android.os.SystemClock;

import com.elvovia.ad.internal.movie.ClockUpdateHandler;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioDecoder;

/**
 * The movie's clock: while running it ticks ClockUpdateHandler on the player's thread, its position
 * taken from the audio played when audioSync is set, else from the elapsed time.
 */
public final class ClockSync implements Runnable {
    public interface Listener {
    }

    public static final long TICK_MS = 10L;

    public final Listener listener;
    public final Handler handler;
    public boolean audioSync;
    public boolean running;
    public long startPositionUs;
    public long elapsedUs;
    public long lastTickMs;

    public ClockSync(Listener listener) {
        this.listener = listener;
        // A listener that is not a MoviePlayer fails here with ClassCastException.
        this.handler = ((MoviePlayer) listener).playerHandler;
    }

    public void start(long positionUs) {
        startPositionUs = positionUs;
        elapsedUs = 0L;
        lastTickMs = SystemClock.uptimeMillis();
        running = true;
        // Removing any queued tick first keeps a second start from running two loops at once.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void reset() {
        // reset also clears audioSync, so the audio-based position needs audioSync set again;
        // startPositionUs is left for the next start to overwrite.
        running = false;
        audioSync = false;
        elapsedUs = 0L;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Stops a tick that runs after reset has cleared running.
        if (!running) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        // The measured gap is used rather than TICK_MS: lastTickMs 1000 and now 1012 add 12000
        // microseconds.
        elapsedUs += (now - lastTickMs) * 1000L;
        lastTickMs = now;
        final MoviePlayer player = (MoviePlayer) listener;
        final AudioDecoder audioDecoder = player.state.audioDecoder;
        // With startPositionUs 5000000 and 250000 microseconds of audio played, the position is
        // 5250000; without audioSync or a decoder, elapsedUs takes the place of the audio time.
        final long positionUs = startPositionUs
                + (audioSync && audioDecoder != null ? audioDecoder.getPlayedUs() : elapsedUs);
        player.runOnPlayerThread(new ClockUpdateHandler(player, positionUs));
        handler.postDelayed(this, TICK_MS);
    }
}
