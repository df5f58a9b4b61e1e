/*
 * The content of one overlay: either text or an image resource, selected by the type code; the
 * field for the other kind is nullable.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.AdResource;

public final class OverlayContent {
    // 1 = text, 2 = resource (see Util.ordinal).
    public final int type;
    /**
     * Read through Util.ordinal, a type of 0 throws NullPointerException, 1 maps to ordinal 0 and
     * 2 to ordinal 1.
     */
    @Nullable
    public final OverlayText text;
    @Nullable
    public final AdResource resource;

    public OverlayContent(int type, @Nullable OverlayText text, @Nullable AdResource resource) {
        this.type = type;
        this.text = text;
        this.resource = resource;
    }
}
