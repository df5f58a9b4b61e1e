/*
 * Builds the overlay views drawn over a full-screen ad inside a root FrameLayout, and forwards
 * playback and close actions to the ad controller. The constructor creates a FullScreenAdView and
 * registers with a ViewLayouter, which returns the starting ScaledSize; setLayout later replaces
 * that size and swaps the content overlay's views. addOverlays removes earlier overlays, then adds
 * the primary, secondary and content overlays, each sized by screen orientation and placed by
 * gravity. Every action callback casts owner to FullScreenSession and its callback to
 * AdController, so owner must be of that type or a ClassCastException follows.
 */
package com.elvovia.ad.internal.layouter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.AdActivity;
import com.elvovia.ad.AdController;
import com.elvovia.ad.CloseTask;
import com.elvovia.ad.Util;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AppContext;
import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.ContentOverlay;
import com.elvovia.ad.internal.ad.fullscreen.FullScreen;
import com.elvovia.ad.internal.ad.fullscreen.OverlayContent;
import com.elvovia.ad.internal.ad.fullscreen.OverlaySize;
import com.elvovia.ad.internal.ad.fullscreen.OverlayText;
import com.elvovia.ad.internal.ad.fullscreen.PrimaryOverlay;
import com.elvovia.ad.internal.ad.fullscreen.ResizableFullScreen;
import com.elvovia.ad.internal.ad.fullscreen.SecondaryOverlay;
import com.elvovia.ad.internal.cache.ResourceCache;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.fullscreen.FullScreenSession;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.view.FullScreenAdView;
import com.elvovia.ad.internal.view.ViewUtil;
import com.elvovia.ad.internal.viewability.ViewabilityConfig;

import java.util.HashSet;

public final class ResizableLayouter implements AdLayouter.ActionListener, ViewLayouter.LayoutListener {

    private static final String TAG = ResizableLayouter.class.toString();

    /**
     * Declares no methods; the action callbacks below cast it to FullScreenSession to reach the
     * session and its controller.
     */
    public interface Owner {
    }

    @NonNull
    public final FrameLayout root;
    @NonNull
    public final Activity activity;
    @Nullable
    public View primaryView;
    @Nullable
    public View secondaryView;
    /**
     * Current layout state; its clipped flag decides which of primaryView and secondaryView sits
     * in container.
     */
    @NonNull
    public ScaledSize layout;
    @NonNull
    public final Logger logger;
    @NonNull
    public final FullScreenAdView viewability;
    /**
     * Stays null until addOverlays builds a content overlay, and while it is null showCurrentView
     * does nothing.
     */
    @Nullable
    public FrameLayout container;
    /**
     * Match-parent params shared by whichever content view is attached to container, so the view
     * fills it.
     */
    @NonNull
    public final FrameLayout.LayoutParams containerParams;
    @NonNull
    public final LayoutConfig config;
    @NonNull
    public final Owner owner;
    @NonNull
    public final AppContext host;
    @NonNull
    public final ResourceCache cache;
    // Views added to root; they are removed again before the overlays are rebuilt.
    @NonNull
    public final HashSet<View> addedViews;
    @NonNull
    public ImageView imageView;

    /**
     * Field order matters only for layout, which is assigned last from viewLayouter.attach(this);
     * the FullScreenAdView receives this before that assignment.
     */
    public ResizableLayouter(
            @NonNull FrameLayout root,
            @NonNull AdActivity activity,
            @NonNull AppContext host,
            @NonNull Logger logger,
            @NonNull View baseView,
            @NonNull ContextHolder contextHolder,
            @NonNull LayoutConfig config,
            @NonNull Owner owner,
            @NonNull ViewabilityConfig viewabilityConfig,
            @NonNull ViewLayouter viewLayouter
    ) {
        this.addedViews = new HashSet<>();
        this.containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.container = null;
        this.root = root;
        this.activity = activity;
        this.config = config;
        this.host = host;
        this.owner = owner;
        this.viewability = new FullScreenAdView(
                activity, logger, baseView, this, contextHolder,
                viewabilityConfig, config.secondaryCustomLayout, viewLayouter);
        this.imageView = new ImageView(activity);
        this.cache = contextHolder.resourceCache;
        this.logger = logger;
        // Passes this as the layout listener and takes the returned size as the starting layout.
        this.layout = viewLayouter.attach(this);
    }

    /**
     * Fits the custom layout's aspect ratio inside width by height, centered. With a 16 by 9
     * layout in a 1080 by 1920 box, 9*1080 = 9720 is less than 16*1920 = 30720, so the width is
     * the limit and the result is 1080 by 1080*9/16 = 607, with the integer division truncating.
     * With no custom layout the result is 0 by 0.
     */
    @NonNull
    public FrameLayout.LayoutParams createCustomLayoutParams(int width, int height) {
        final CustomLayoutConfig customLayout = viewability.getCustomLayoutConfig();
        if (customLayout == null) {
            return new FrameLayout.LayoutParams(0, 0);
        }
        // Compares the cross products instead of dividing, which keeps the choice between
        // width-limited and height-limited in integer math.
        if (customLayout.height * width < customLayout.width * height) {
            return new FrameLayout.LayoutParams(width, width * customLayout.height / customLayout.width,
                    Gravity.CENTER);
        } else {
            return new FrameLayout.LayoutParams(height * customLayout.width / customLayout.height, height,
                    Gravity.CENTER);
        }
    }

    /**
     * Stores the new size, then reattaches the content view that matches its clipped flag.
     */
    @Override
    public void setLayout(final @NonNull ScaledSize newLayout) {
        layout = newLayout;
        showCurrentView();
    }


    @Override
    public void pauseAd() {
        ((AdController) ((FullScreenSession) owner).callback).pauseAd();
    }

    /**
     * Logs that play-in-fullscreen is unsupported, then runs the same close sequence as onClose.
     */
    @Override
    public void onFullscreenUnsupported() {
        final boolean useHandler = config.useHandler;
        final FullScreenSession session = (FullScreenSession) owner;
        session.logger.log("PLAY_IN_FULLSCREEN feature is currently not supported (ResizableFullScreen).");
        // Nothing happens once the session is closed or the controller no longer has a session.
        if (!session.closed.get()) {
            final AdController controller = (AdController) session.callback;
            if (controller.session != null) {
                controller.close();
                // When useHandler is set, a CloseTask is also posted to the controller's handler
                // after the direct close.
                if (useHandler) {
                    controller.handler.post(new CloseTask(controller));
                }
            }
        }
    }

    /**
     * Pauses the current session and the player, then reports the pause to the event handler along
     * with the ad info.
     */
    @Override
    public void saveStateAndPause() {
        final FullScreenSession session = (FullScreenSession) owner;
        if (!session.closed.get()) {
            final AdController controller = (AdController) session.callback;
            final FullScreenSession currentSession = controller.session;
            if (currentSession != null) {
                currentSession.pause();
                // The position is read before player.pause(), so the reported value is the point
                // where playback stopped.
                final int currentPositionMs = controller.player.getCurrentPositionMs();
                controller.player.pause();
                controller.eventHandler.onPause(currentPositionMs, controller.adInfo);
            }
        }
    }

    @Override
    public void startPlayback() {
        ((AdController) ((FullScreenSession) owner).callback).player.play();
    }

    @Override
    public void stopPlayback() {
        ((AdController) ((FullScreenSession) owner).callback).stopPlayback();
    }

    /**
     * Reports the error together with the player's current position.
     */
    @Override
    public void onError(@NonNull AdError error) {
        final AdController controller = (AdController) ((FullScreenSession) owner).callback;
        controller.onError(controller.player.getCurrentPositionMs(), error);
    }

    @Override
    public void showError(@NonNull final String message) {
        ((AdController) ((FullScreenSession) owner).callback).showError(message);
    }

    /**
     * Closes the controller only while the session is open and the controller still holds a
     * session, and then posts a CloseTask if useHandler is set.
     */
    @Override
    public void onClose() {
        final boolean useHandler = config.useHandler;
        final FullScreenSession session = (FullScreenSession) owner;
        if (!session.closed.get()) {
            final AdController controller = (AdController) session.callback;
            if (controller.session != null) {
                controller.close();
                if (useHandler) {
                    controller.handler.post(new CloseTask(controller));
                }
            }
        }
    }

    /**
     * Gathers overlay and layout settings from either a FullScreen or a ResizableFullScreen, and
     * fills a missing alternate value from its primary or default counterpart.
     */
    public static final class LayoutConfig {
        @NonNull
        public final AdResource defaultAd;
        @NonNull
        public final AdResource alternateAd;
        @Nullable
        public final SecondaryOverlay secondaryOverlay;
        @Nullable
        public final PrimaryOverlay primaryOverlay;
        @Nullable
        public final ContentOverlay contentOverlay;
        @Nullable
        public final CustomLayoutConfig primaryCustomLayout;
        @Nullable
        public final CustomLayoutConfig secondaryCustomLayout;
        @Nullable
        public final Boolean useHandler;

        // Copies the overlay and layout settings.
        public LayoutConfig(@NonNull FullScreen fullscreen) {
            this.useHandler = fullscreen.useHandler;
            this.primaryOverlay = fullscreen.primaryOverlay;
            this.secondaryOverlay = fullscreen.secondaryOverlay;
            this.contentOverlay = fullscreen.contentOverlay;
            this.primaryCustomLayout = fullscreen.primaryCustomLayout;
            // If no secondary custom layout is given, the primary one is used. The result can
            // still be null when both are null.
            if (fullscreen.secondaryCustomLayout != null) {
                this.secondaryCustomLayout = fullscreen.secondaryCustomLayout;
            } else {
                this.secondaryCustomLayout = this.primaryCustomLayout;
            }
            this.defaultAd = fullscreen.defaultAd;
            // Falls back to defaultAd, so alternateAd is never null when defaultAd is present.
            if (fullscreen.alternateAd != null) {
                this.alternateAd = fullscreen.alternateAd;
            } else {
                this.alternateAd = this.defaultAd;
            }
        }

        /**
         * A ResizableFullScreen carries no content overlay, so contentOverlay is always null here.
         * addOverlays then adds no content view, and showCurrentView returns at once.
         */
        public LayoutConfig(@NonNull ResizableFullScreen resizableFullscreen) {
            this.useHandler = resizableFullscreen.useHandler;
            this.primaryOverlay = resizableFullscreen.primaryOverlay;
            this.secondaryOverlay = resizableFullscreen.secondaryOverlay;
            this.contentOverlay = null;
            this.primaryCustomLayout = resizableFullscreen.primaryCustomLayout;
            if (resizableFullscreen.secondaryCustomLayout != null) {
                this.secondaryCustomLayout = resizableFullscreen.secondaryCustomLayout;
            } else {
                this.secondaryCustomLayout = this.primaryCustomLayout;
            }
            this.defaultAd = resizableFullscreen.defaultAd;
            if (resizableFullscreen.alternateAd != null) {
                this.alternateAd = resizableFullscreen.alternateAd;
            } else {
                this.alternateAd = this.defaultAd;
            }
        }
    }

    /**
     * Sizes an overlay from the root width and the orientation's ratios, places it by position,
     * and adds it to root. For example, width 1080 with a portrait width ratio of 0.1 gives 108
     * px, and an aspect ratio of 0.5 then gives a height of 54 px; the int casts truncate.
     */
    public void addViewWithGravity(@NonNull View icon, @NonNull OverlaySize iconConfig, int position, int width) {
        final int orientation = host.context.getResources().getConfiguration().orientation;
        // The overlay size depends on the screen orientation.
        final int widthPx;
        final int heightPx;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthPx = (int)(width * iconConfig.portraitWidthRatio);
            heightPx = (int)(widthPx * iconConfig.portraitAspectRatio);
        } else {
            widthPx = (int)(width * iconConfig.landscapeWidthRatio);
            heightPx = (int)(widthPx * iconConfig.landscapeAspectRatio);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
        // Ordinals 1 to 9 map to corners, edge centers and the center. Any other value keeps the
        // params' default gravity.
        switch (Util.ordinal(position)) {
            case 1:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 4:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 5:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 7:
                layoutParams.gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
                break;
            case 8:
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 9:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        // Recorded so the next addOverlays call removes it from root before rebuilding.
        addedViews.add(icon);
        icon.setLayoutParams(layoutParams);
        root.addView(icon);
    }

    /**
     * Closes the ad with the same sequence as onClose. A Throwable is logged rather than let out
     * of the click handler.
     */
    private void onSecondaryClick(final View v) {
        try {
            final boolean useHandler = config.useHandler;
            final FullScreenSession session = (FullScreenSession) owner;
            if (!session.closed.get()) {
                final AdController controller = (AdController) session.callback;
                if (controller.session != null) {
                    controller.close();
                    if (useHandler) {
                        controller.handler.post(new CloseTask(controller));
                    }
                }
            }
        } catch (Throwable t) {
            logger.logError(t);
        }
    }

    /**
     * Pauses the ad; errors are logged instead of thrown from the click handler.
     */
    private void onContentOverlayClick(final View v) {
        try {
            ((AdController) ((FullScreenSession) owner).callback).pauseAd();
        } catch (Throwable t) {
            logger.logError(t);
        }
    }

    /**
     * Stops playback; errors are logged instead of thrown from the click handler.
     */
    private void onPrimaryClick(final View v) {
        try {
            ((AdController) ((FullScreenSession) owner).callback).stopPlayback();
        } catch (Throwable t) {
            logger.logError(t);
        }
    }

    /**
     * Rebuilds all overlays for the given width. Calling it again after a size change replaces the
     * earlier views instead of stacking them.
     */
    public void addOverlays(int width, int height) {
        // Remove previously added overlays.
        for (View v : addedViews) {
            ViewUtil.removeFromParent(v);
        }
        // Cleared so the set holds only views from this pass.
        addedViews.clear();

        {
            final PrimaryOverlay iconConfig = config.primaryOverlay;
            if (iconConfig != null) {
                // createContentView returns null for a missing or unknown content type, and the
                // overlay is then skipped.
                final View icon = createContentView(activity, cache, iconConfig.content);
                if (icon != null) {
                    icon.setOnClickListener(this::onPrimaryClick);
                    addViewWithGravity(icon, iconConfig.size, iconConfig.position, width);
                }
            }
        }
        {
            final SecondaryOverlay iconConfig = config.secondaryOverlay;
            if (iconConfig != null) {
                final View icon = createContentView(activity, cache, iconConfig.content);
                if (icon != null) {
                    icon.setOnClickListener(this::onSecondaryClick);
                    addViewWithGravity(icon, iconConfig.size, iconConfig.position, width);
                }
            }
        }

        if (config.contentOverlay != null) {
            final ContentOverlay contentOverlay = config.contentOverlay;
            // Both views are created up front; showCurrentView() attaches the one matching the layout.
            primaryView = createContentView(activity, cache, contentOverlay.content);
            secondaryView = createContentView(activity, cache, contentOverlay.alternateContent);
            // A new container is made on each call. The earlier container was recorded in
            // addedViews and was removed above.
            container = new FrameLayout(activity);
            // Puts the view matching the current layout into the container before the container is
            // added to root.
            showCurrentView();
            container.setOnClickListener(this::onContentOverlayClick);
            addViewWithGravity(container, contentOverlay.size, contentOverlay.position, width);
        }
    }

    /**
     * A clipped layout shows primaryView and any other layout shows secondaryView, and the view
     * not shown is detached. The null-parent check stops the same view from being added twice,
     * which addView would reject for a child that already has a parent.
     */
    public void showCurrentView() {
        if (container == null || config.contentOverlay == null) {
            return;
        }
        if (layout.clipped) {
            ViewUtil.removeFromParent(secondaryView);
            if (primaryView != null && primaryView.getParent() == null) {
                container.addView(primaryView, containerParams);
            }
        } else {
            ViewUtil.removeFromParent(primaryView);
            if (secondaryView != null && secondaryView.getParent() == null) {
                container.addView(secondaryView, containerParams);
            }
        }
    }

    /**
     * Type ordinal 0 builds a centered TextView whose rounded background has a 1 px border in the
     * text color. Ordinal 1 asks the cache for a view of the resource. Missing text or resource,
     * or any other type, returns null.
     */
    @Nullable
    public static View createContentView(
            @NonNull Activity activity,
            @NonNull ResourceCache cache,
            @NonNull OverlayContent content) {
        switch (Util.ordinal(content.type)) {
            case 0:
            {
                final OverlayText text = content.text;
                if (text == null) {
                    return null;
                }
                final TextView textView = new TextView(activity);
                textView.setText(text.text);
                textView.setTextColor(ViewUtil.toColorInt(text.textColor));
                final GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(ViewUtil.toColorInt(text.backgroundColor));
                drawable.setCornerRadius(5.f);
                drawable.setStroke(1, ViewUtil.toColorInt(text.textColor));
                ViewUtil.setBackground(textView, drawable);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
            case 1:
            {
                final AdResource resource = content.resource;
                if (resource == null) {
                    return null;
                }
                return cache.createView(activity, resource);
            }
            default:
                return null;
        }
    }


}
