/*
 * Small static helpers for detaching a view, parsing colors and setting backgrounds.
 */
package com.elvovia.ad.internal.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ViewUtil {
    public static void removeFromParent(@Nullable View view) {
        // Null, a view with no parent, and a parent that is not a ViewGroup are all left as they
        // are.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static int toColorInt(@NonNull String color) {
        return Color.parseColor(color);
    }

    public static void setBackground(@NonNull View view, @Nullable Drawable drawable) {
        view.setBackground(drawable);
    }
}
