package com.elvovia.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.movie.PlayerControl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a host's listener or a player's caller heard, and the tests' movie. */
public final class Heard implements AdEventHandler, PlayerControl.Listener {
    /**
     * Kept in the order heard. Both onError forms add only the error type's name.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onPause(int positionMs, AdInfo adInfo) {
        events.add("pause at " + positionMs);
    }

    @Override
    public void onError(int positionMs, AdError error) {
        events.add(error.type.name());
    }

    @Override
    public void onPlaying() {
        events.add("playing");
    }

    @Override
    public void onPause() {
        events.add("pause");
    }

    @Override
    public void onStall() {
        events.add("stall");
    }

    @Override
    public void onComplete() {
        events.add("complete");
    }

    @Override
    public void onError(AdError error) {
        events.add(error.type.name());
    }

    public String last() {
        // Null when nothing was heard.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    // The short movie the tests ship (2 s, H.264 32x32 at 10 fps and AAC mono at 8 kHz), as a file.
    public static File movie(Context context) throws Exception {
        return cached(context, "movie.mp4");
    }

    // Copies one of the tests' resources into the app's cache, under its own name.
    public static File cached(Context context, String name) throws Exception {
        final File file = new File(context.getCacheDir(), name);
        // A missing resource gives a null stream, and the copy then throws.
        try (InputStream in = Heard.class.getResourceAsStream("/" + name)) {
            // Overwrites a copy left by an earlier test.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    // Advances the looper's clock in 10 ms steps, as fast as real time so that ExoPlayer's own thread keeps up,
    // until the condition holds, for at most the given time.
    public static boolean runUntil(long maxMs, BooleanSupplier condition) throws InterruptedException {
        for (long ms = 0; ms < maxMs; ms += 10) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the last step, so a condition met right at the limit still
        // counts.
        return condition.getAsBoolean();
    }
}
