/*
 * Describes an overlay that carries two contents, picking one or the other depending on whether
 * the ad's view is clipped, together with a per-orientation size and an int position code.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class ContentOverlay {
    // Shown while the ad's view is clipped; alternateContent otherwise.
    @NonNull
    public final OverlayContent content;
    @NonNull
    public final OverlayContent alternateContent;
    @NonNull
    public final OverlaySize size;
    public final int position;

    public ContentOverlay(@NonNull OverlayContent content, @NonNull OverlayContent alternateContent,
                          @NonNull OverlaySize size, int position) {
        this.content = content;
        this.alternateContent = alternateContent;
        this.size = size;
        this.position = position;
    }
}
