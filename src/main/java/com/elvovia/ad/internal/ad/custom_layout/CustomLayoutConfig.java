/*
 * A fixed width and height that the layouter uses for a custom layout of the ad's view.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public final class CustomLayoutConfig {
    public final int width;
    public final int height;

    public CustomLayoutConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
