/*
 * Settings for a resizable fullscreen ad: optional primary and secondary overlays, an optional
 * custom layout size for each, a default ad resource that must be given and an alternate one that
 * may be absent.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.AdResource;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

public final class ResizableFullScreen {
    /**
     * A boxed Boolean, so null can stand apart from both true and false.
     */
    @Nullable
    public final Boolean useHandler;
    @Nullable
    public final PrimaryOverlay primaryOverlay;
    @Nullable
    public final SecondaryOverlay secondaryOverlay;
    @Nullable
    public final CustomLayoutConfig primaryCustomLayout;
    @Nullable
    public final CustomLayoutConfig secondaryCustomLayout;
    /**
     * The only resource field declared non-null; alternateAd may be missing.
     */
    @NonNull
    public final AdResource defaultAd;
    @Nullable
    public final AdResource alternateAd;

    public ResizableFullScreen(@Nullable Boolean useHandler, @Nullable PrimaryOverlay primaryOverlay,
                               @Nullable SecondaryOverlay secondaryOverlay,
                               @Nullable CustomLayoutConfig primaryCustomLayout,
                               @Nullable CustomLayoutConfig secondaryCustomLayout,
                               @NonNull AdResource defaultAd, @Nullable AdResource alternateAd) {
        this.useHandler = useHandler;
        this.primaryOverlay = primaryOverlay;
        this.secondaryOverlay = secondaryOverlay;
        this.primaryCustomLayout = primaryCustomLayout;
        this.secondaryCustomLayout = secondaryCustomLayout;
        this.defaultAd = defaultAd;
        this.alternateAd = alternateAd;
    }
}
