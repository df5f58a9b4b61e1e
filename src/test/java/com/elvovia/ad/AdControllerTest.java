/*
 * Robolectric tests that drive a host activity's fullscreen ad from end to end. The host shows the
 * ad, the test builds the AdActivity from the intent that was started, and the tests then tap
 * overlays, check overlay size and gravity in each orientation, clip the movie view, and check
 * ScaledSize arithmetic. Every test starts from the state showAd() leaves, with the session's
 * ResizableLayouter kept in a field.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.example.HostActivity;
import com.elvovia.ad.internal.layouter.ResizableLayouter;
import com.elvovia.ad.internal.layouter.ScaledSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private HostActivity host;
    private AdActivity activity;
    private ResizableLayouter layouter;

    // The host shows its ad; the AdActivity is built from the intent that show() started.
    @Before
    public void showAd() throws Exception {
        // Both files must be in the cache before the host is built, because the host's onCreate
        // shows the ad at once and its content overlay uses the logo cached as logo.png.
        final Uri movie = Uri.fromFile(Heard.movie(RuntimeEnvironment.getApplication()));
        Heard.cached(RuntimeEnvironment.getApplication(), "logo.png");
        host = Robolectric.buildActivity(HostActivity.class, new Intent().setData(movie)).setup().get();
        // show() only starts AdActivity through an intent, and Robolectric does not launch started
        // activities, so the test takes that intent and builds the activity itself.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        // A 10 ms run of the main looper lets work posted during setup finish before the layouter
        // is read.
        Heard.runUntil(10, () -> false);
        layouter = activity.session.layouter;
    }

    /**
     * Finds an added view by its exact text and returns null when none matches; contentEquals
     * compares the characters, whatever CharSequence type the TextView holds.
     */
    private TextView overlay(String text) {
        for (View view : layouter.addedViews) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /**
     * Valid only for views placed in a FrameLayout; any other LayoutParams type throws
     * ClassCastException.
     */
    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void showsTheAdAndTapsItsOverlays() throws Exception {
        final ExoPlayer player = host.ad.player.movie.player;
        // Three views, one for each overlay the host configured.
        assertEquals(3, layouter.addedViews.size());
        // Waits up to 2 s for playback to pass 300 ms, so the later position checks see a moving
        // player.
        assertTrue(Heard.runUntil(2000, () -> player.getCurrentPosition() > 300));

        // Tapping Stop leaves the player paused at position 0; the 10 ms run lets its state settle
        // before it is read.
        overlay("Stop").performClick();
        Heard.runUntil(10, () -> false);
        assertFalse(player.getPlayWhenReady());
        assertEquals(0, player.getCurrentPosition());

        layouter.startPlayback();
        assertTrue(Heard.runUntil(2000, () -> player.getCurrentPosition() > 300));
        // Tapping the content container pauses the player and reports to the host. For "paused at
        // 412 ms", stripping the non-digits gives 412, which must be past the 300 ms already
        // reached.
        layouter.container.performClick();
        assertFalse(player.getPlayWhenReady());
        assertTrue(host.heard.get(0).startsWith("paused at "));
        assertTrue(Integer.parseInt(host.heard.get(0).replaceAll("\\D", "")) > 300);

        // Closing clears the host's session, marks the activity's session closed and finishes the
        // activity; the host has heard only the one pause.
        overlay("Close").performClick();
        assertNull(host.ad.session);
        assertTrue(activity.session.closed.get());
        assertTrue(activity.isFinishing());
        assertEquals(1, host.heard.size());
    }

    @Test
    public void sizesAndPlacesOverlaysByOrientation() {
        // Portrait at 1000x2000: the width is 20% of 1000 = 200 and the height is half of that,
        // 100, from the host's OverlaySize.
        layouter.addOverlays(1000, 2000);
        assertEquals(200, overlay("Stop").getLayoutParams().width);
        assertEquals(100, overlay("Stop").getLayoutParams().height);
        assertEquals(Gravity.TOP | Gravity.LEFT, gravity(overlay("Stop")));
        assertEquals(Gravity.TOP | Gravity.RIGHT, gravity(overlay("Close")));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(layouter.container));

        // In landscape at 2000x1000 the width is 10% of 2000 = 200 and the height is again 100;
        // the count stays at 3, so a second addOverlays does not pile up views.
        RuntimeEnvironment.setQualifiers("land");
        layouter.addOverlays(2000, 1000);
        assertEquals(3, layouter.addedViews.size());
        assertEquals(200, overlay("Close").getLayoutParams().width);
        assertEquals(100, overlay("Close").getLayoutParams().height);
    }

    /**
     * Moving the movie view so that half of it lies above the top marks the layout clipped, and
     * the container then holds a single ImageView in place of the text overlay.
     */
    @Test
    public void swapsTheContentOverlayWhenTheViewIsClipped() {
        assertFalse(layouter.layout.clipped);
        assertTrue(layouter.container.getChildAt(0) instanceof TextView);
        final View movieView = activity.session.movieView;
        movieView.layout(0, -movieView.getHeight(), movieView.getWidth(), movieView.getHeight());
        assertTrue(layouter.layout.clipped);
        assertEquals(1, layouter.container.getChildCount());
        assertTrue(layouter.container.getChildAt(0) instanceof ImageView);
    }

    /**
     * Cases read from ScaledSize.compute's outputs: a full 100 visible at ratio 1; zero length
     * giving 0 at ratio 0; 130 against 100 capping the visible length at 100; and 50 of 100
     * leaving 50 hidden at ratio 0.5.
     */
    @Test
    public void computesScaledSizes() {
        final ScaledSize expanded = ScaledSize.compute(30, 100, true, false, true);
        assertEquals(100, expanded.visibleLength);
        assertEquals(1f, expanded.ratio, 0f);
        final ScaledSize empty = ScaledSize.compute(30, 0, false, false, true);
        assertEquals(0, empty.visibleLength);
        assertEquals(0f, empty.ratio, 0f);
        final ScaledSize clipped = ScaledSize.compute(130, 100, false, true, true);
        assertEquals(100, clipped.visibleLength);
        final ScaledSize half = ScaledSize.compute(50, 100, false, true, true);
        assertEquals(50, half.hiddenLength);
        assertEquals(0.5f, half.ratio, 0f);
    }
}
