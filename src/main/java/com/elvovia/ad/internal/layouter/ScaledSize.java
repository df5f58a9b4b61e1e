/*
 * Holds an immutable snapshot of how much of a total length is visible, together with the
 * expanded, clipped and resizable flags. compute derives the hidden length and the visible ratio
 * from the inputs, and equality and hashing use only the inputs and flags.
 */
package com.elvovia.ad.internal.layouter;

public final class ScaledSize {
    public final int visibleLength;
    public final int totalLength;
    /** Derived from totalLength and visibleLength. */
    public final int hiddenLength;
    /** Derived from visibleLength and totalLength. */
    public final float ratio;
    public final boolean expanded;
    public final boolean clipped;
    public final boolean resizable;

    public ScaledSize(
            final int visibleLength, final int totalLength, final int hiddenLength, final float ratio,
            final boolean expanded, final boolean clipped, final boolean resizable) {
        this.visibleLength = visibleLength;
        this.totalLength = totalLength;
        this.hiddenLength = hiddenLength;
        this.ratio = ratio;
        this.expanded = expanded;
        this.clipped = clipped;
        this.resizable = resizable;
    }

    /**
     * Expanded means fully visible: visible equals total, hidden is 0, ratio is 1. A total of zero
     * or less gives visible 0, hidden equal to total, and ratio 0. Otherwise visible is clamped to
     * total, so 300 of 1200 gives hidden 900 and ratio 0.25, while 1500 of 1200 gives 1200, hidden
     * 0 and ratio 1.
     */
    public static ScaledSize compute(
            int visibleLength, int totalLength, boolean expanded, boolean clipped, boolean resizable) {
        int hiddenLength;
        float ratio;
        if (expanded) {
            ratio = 1.0f;
            hiddenLength = 0;
            visibleLength = totalLength;
        } else if (totalLength <= 0) {
            ratio = 0.0f;
            hiddenLength = totalLength;
            visibleLength = 0;
        } else {
            visibleLength = Math.min(visibleLength, totalLength);
            hiddenLength = totalLength - visibleLength;
            ratio = ((float) visibleLength) / (float) totalLength;
        }
        return new ScaledSize(visibleLength, totalLength, hiddenLength, ratio,
                expanded, clipped, resizable);
    }

    /**
     * hiddenLength and ratio are not compared, so two sizes with the same inputs and flags are
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ScaledSize)) {
            return false;
        }
        final ScaledSize otherSize = (ScaledSize)other;
        return this.visibleLength == otherSize.visibleLength
                && this.totalLength == otherSize.totalLength
                && this.expanded == otherSize.expanded
                && this.clipped == otherSize.clipped
                && this.resizable == otherSize.resizable;
    }

    /**
     * Combines the same five fields that equals compares, so equal sizes get equal hash codes.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = hashCode * 13 + visibleLength;
        hashCode = hashCode * 13 + totalLength;
        hashCode = hashCode * 13 + Boolean.hashCode(expanded);
        hashCode = hashCode * 13 + Boolean.hashCode(clipped);
        hashCode = hashCode * 13 + Boolean.hashCode(resizable);
        return hashCode;
    }

}
