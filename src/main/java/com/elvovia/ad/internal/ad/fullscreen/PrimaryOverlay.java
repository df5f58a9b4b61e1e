/*
 * The main overlay drawn over the ad view: what it shows, how large it is in each orientation, and
 * where it sits.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class PrimaryOverlay {
    @NonNull
    public final OverlayContent content;
    @NonNull
    public final OverlaySize size;
    // 2..10: the gravities of ResizableLayouter.addViewWithGravity.
    public final int position;

    public PrimaryOverlay(@NonNull OverlayContent content, @NonNull OverlaySize size, int position) {
        this.content = content;
        this.size = size;
        this.position = position;
    }
}
