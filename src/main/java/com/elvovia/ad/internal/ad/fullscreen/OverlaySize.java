/*
 * Sizes an overlay separately for portrait and landscape, with a width ratio and an aspect ratio
 * for each.
 */
package com.elvovia.ad.internal.ad.fullscreen;

public final class OverlaySize {
    // Width as a share of the screen's width; aspect ratio as height / width.
    public final float portraitWidthRatio;
    /**
     * On a portrait screen 1080 pixels wide, a width ratio of 0.5 and an aspect ratio of 0.25 give
     * an overlay 540 wide and 135 high.
     */
    public final float portraitAspectRatio;
    public final float landscapeWidthRatio;
    public final float landscapeAspectRatio;

    public OverlaySize(float portraitWidthRatio, float portraitAspectRatio,
                       float landscapeWidthRatio, float landscapeAspectRatio) {
        this.portraitWidthRatio = portraitWidthRatio;
        this.portraitAspectRatio = portraitAspectRatio;
        this.landscapeWidthRatio = landscapeWidthRatio;
        this.landscapeAspectRatio = landscapeAspectRatio;
    }
}
