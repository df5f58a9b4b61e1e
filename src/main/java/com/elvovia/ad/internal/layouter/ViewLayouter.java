/*
 * Tracks how much of one view is visible vertically and reports changes to a listener. attach
 * stores the listener, registers for the view's layout changes and returns the first measurement.
 * After that, each layout change measures again and calls the listener only when the result
 * differs from the last one.
 */
package com.elvovia.ad.internal.layouter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Measures how much of its view is visible, and tells its listener when that changes. */
public final class ViewLayouter implements View.OnLayoutChangeListener {
    public interface LayoutListener {
        void setLayout(@NonNull ScaledSize layout);
    }

    @NonNull
    public final View view;
    @Nullable
    public LayoutListener listener;
    @Nullable
    public ScaledSize current;

    public ViewLayouter(@NonNull View view) {
        this.view = view;
    }

    @NonNull
    public ScaledSize attach(@NonNull LayoutListener listener) {
        // Set before the view listener is registered, so every onLayoutChange call finds a
        // listener.
        this.listener = listener;
        view.addOnLayoutChangeListener(this);
        current = measure();
        return current;
    }

    @NonNull
    public ScaledSize measure() {
        final Rect visible = new Rect();
        // getLocalVisibleRect returns false when no part of the view is on screen, and the visible
        // length is then 0.
        final int visibleLength = view.getLocalVisibleRect(visible) ? visible.height() : 0;
        final int totalLength = view.getHeight();
        // For a view 1000 high with 400 visible this passes (400, 1000, false, true, true); fully
        // visible gives (1000, 1000, true, false, true); a view not yet laid out, 0 high, gives
        // (0, 0, false, false, true).
        return ScaledSize.compute(visibleLength, totalLength,
                totalLength > 0 && visibleLength >= totalLength, visibleLength < totalLength, true);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final ScaledSize size = measure();
        // Equal results are not reported again; the first change is compared against the size
        // attach measured.
        if (!size.equals(current)) {
            current = size;
            listener.setLayout(size);
        }
    }
}
