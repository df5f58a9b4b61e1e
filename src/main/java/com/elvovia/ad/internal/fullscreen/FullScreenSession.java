/*
 * Builds one fullscreen showing of an ad inside its AdActivity. The constructor fills a
 * FrameLayout root with a full-size MovieView and makes it the content view. It then creates the
 * movie player through MoviePlayerFactory, stores it on the controller and links the player's
 * events back to that controller. Finally it builds the ResizableLayouter and listens for layout
 * changes of the root. Each later size change posts a step that fits the movie view to the custom
 * layout, when one is configured, and adds the overlays. The controller is kept as callback and
 * cast back by pause; closed is the flag that AdController.close sets.
 */
package com.elvovia.ad.internal.fullscreen;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;

import com.elvovia.ad.AdActivity;
import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AppContext;
import com.elvovia.ad.internal.layouter.ResizableLayouter;
import com.elvovia.ad.internal.layouter.ViewLayouter;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.movie.exoplayer.DataSourceFactories;
import com.elvovia.ad.internal.movie.exoplayer.MoviePlayerFactory;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.viewability.ViewabilityConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/** One showing of an ad in its AdActivity: the views, the movie and the layouter. */
public final class FullScreenSession implements ResizableLayouter.Owner, View.OnLayoutChangeListener {
    @NonNull
    public final Object callback;
    @NonNull
    public final Logger logger = new Logger("FullScreenSession");
    @NonNull
    public final AtomicBoolean closed = new AtomicBoolean(false);
    @NonNull
    public final AdActivity activity;
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final MovieView movieView;
    @NonNull
    public final ResizableLayouter layouter;

    public FullScreenSession(@NonNull AdActivity activity, @NonNull AdController controller) {
        this.callback = controller;
        this.activity = activity;
        this.root = new FrameLayout(activity);
        this.movieView = new MovieView(activity);
        // MATCH_PARENT in both directions, so the movie fills the root until a custom layout
        // replaces these params.
        root.addView(movieView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        controller.player = MoviePlayerFactory.create(activity,
                new DataSourceFactories.DataSourceFactory(activity), movieView.textureView, movieView,
                MediaItem.fromUri(controller.adInfo.movieUrl), controller.adInfo);
        // With this link, player errors reach AdController.onError, which tells the host and
        // closes the ad.
        controller.player.eventHandler.controller = controller;
        this.layouter = new ResizableLayouter(root, activity, new AppContext(activity), logger, movieView,
                controller.contextHolder, controller.config, this, new ViewabilityConfig(),
                new ViewLayouter(movieView));
        // Registered last, so the first layout callback finds the layouter fully built.
        root.addOnLayoutChangeListener(this);
    }

    // Once the root has its size: the movie letterboxed to the custom layout, and the overlays.
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int width = right - left;
        final int height = bottom - top;
        // A layout that moves the root without resizing it changes nothing, so it is skipped; a
        // root going from 0 by 0 to 1080 by 1920 proceeds.
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
            return;
        }
        // Posting runs the resize after the current layout pass finishes rather than inside it;
        // width and height are captured for the posted step.
        root.post(() -> {
            // The movie view keeps MATCH_PARENT when no custom layout is configured; the overlays
            // are added in either case.
            if (layouter.viewability.getCustomLayoutConfig() != null) {
                movieView.setLayoutParams(layouter.createCustomLayoutParams(width, height));
            }
            layouter.addOverlays(width, height);
        });
    }

    public void pause() {
        ((AdController) callback).player.pause();
    }
}
