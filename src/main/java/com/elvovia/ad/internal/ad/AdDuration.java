/*
 * A length of time in whole seconds, such as a maximum buffer.
 */
package com.elvovia.ad.internal.ad;

public final class AdDuration {
    public final int seconds;

    public AdDuration(int seconds) {
        this.seconds = seconds;
    }
}
