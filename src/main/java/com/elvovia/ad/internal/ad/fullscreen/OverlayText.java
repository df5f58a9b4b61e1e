/*
 * Text for an overlay, with its text and background colours held as strings rather than as parsed
 * colour ints.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class OverlayText {
    @NonNull
    public final String text;
    @NonNull
    public final String textColor;
    @NonNull
    public final String backgroundColor;

    public OverlayText(@NonNull String text, @NonNull String textColor, @NonNull String backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
