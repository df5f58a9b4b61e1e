/*
 * Test host activity that, on creation, builds a fullscreen ad for the movie URL in its intent
 * data and shows it straight away. The ad has a Stop primary overlay, a Close secondary overlay,
 * and a content overlay that switches between a cached logo and the text "More". The activity is
 * the ad's event handler, so pause and error callbacks come back here and are stored in heard,
 * where tests read them; tests reach the player and session through ad.
 */
package com.elvovia.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.elvovia.ad.AdController;
import com.elvovia.ad.AdEventHandler;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.AdDuration;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.fullscreen.ContentOverlay;
import com.elvovia.ad.internal.ad.fullscreen.FullScreen;
import com.elvovia.ad.internal.ad.fullscreen.OverlayContent;
import com.elvovia.ad.internal.ad.fullscreen.OverlaySize;
import com.elvovia.ad.internal.ad.fullscreen.OverlayText;
import com.elvovia.ad.internal.ad.fullscreen.PrimaryOverlay;
import com.elvovia.ad.internal.ad.fullscreen.SecondaryOverlay;
import com.elvovia.ad.internal.cache.ResourceCache;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.layouter.ResizableLayouter;

import java.util.ArrayList;
import java.util.List;

/** A host app's screen that shows a fullscreen ad for the movie its intent names. */
public class HostActivity extends Activity implements AdEventHandler {
    /**
     * Events as formatted lines, in the order they arrived; AdControllerTest reads the pause
     * position from them.
     */
    public final List<String> heard = new ArrayList<>();
    /**
     * Set in onCreate, before show() runs.
     */
    public AdController ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String movieUrl = getIntent().getDataString();
        final AdInfo adInfo = new AdInfo(movieUrl, 5000L);
        // Width 20% of the screen in portrait, 10% in landscape; half as high as wide.
        final OverlaySize size = new OverlaySize(0.2f, 0.5f, 0.1f, 0.5f);
        // The three overlays share one size object, the movie URL doubles as the ad's resource,
        // and the remaining slots are null.
        final FullScreen fullScreen = new FullScreen(true,
                new PrimaryOverlay(text("Stop"), size, 2),
                new SecondaryOverlay(text("Close"), size, 3),
                // The logo, cached as logo.png, while the ad's view is clipped; "More" otherwise.
                new ContentOverlay(new OverlayContent(2, null, new AdResource("https://ads.example/logo.png")),
                        text("More"), size, 10),
                null, null, new AdResource(movieUrl), null);
        // Passing this as the handler routes the ad's callbacks to onPause and onError below;
        // resources are cached in the activity's cache directory, where the tests copy movie.mp4
        // and logo.png.
        ad = new AdController(this, adInfo, new ResizableLayouter.LayoutConfig(fullScreen),
                new ContextHolder(new ResourceCache(getCacheDir()), new ContextHolder.Config(new AdDuration(2), adInfo)),
                this);
        ad.show();
    }

    /**
     * Every text overlay gets the same colours: white text on a semi-transparent black background.
     */
    private static OverlayContent text(String text) {
        return new OverlayContent(1, new OverlayText(text, "#FFFFFF", "#80000000"), null);
    }

    @Override
    public void onPause(int positionMs, AdInfo adInfo) {
        // For a position of 412 this records "paused at 412 ms"; tests strip the non-digits to
        // read 412 back.
        say("paused at " + positionMs + " ms");
    }

    @Override
    public void onError(int positionMs, AdError error) {
        say("error at " + positionMs + " ms: " + error);
    }

    /**
     * Records the event for the tests and also prints it to the test log.
     */
    private void say(String event) {
        heard.add(event);
        System.out.println("Host heard: " + event);
    }
}
