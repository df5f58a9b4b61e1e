/*
 * Describes one failure of the ad: a required ErrorType plus an optional message, cause and detail
 * object.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdError {
    @NonNull
    public final ErrorType type;
    @Nullable
    public final String message;
    @Nullable
    public final Throwable cause;
    @Nullable
    public final Object detail;

    public AdError(@NonNull ErrorType type) {
        this(type, null, null, null);
    }

    public AdError(@NonNull ErrorType type, @Nullable Throwable cause) {
        this(type, null, cause, null);
    }

    public AdError(@NonNull ErrorType type, @Nullable String message, @Nullable Throwable cause,
                   @Nullable Object detail) {
        this.type = type;
        this.message = message;
        this.cause = cause;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Optional parts appear only when set: type T with message "timeout" and no cause prints
        // "T: timeout"; with a cause C as well it prints "T: timeout (C)".
        return type + (message != null ? ": " + message : "") + (cause != null ? " (" + cause + ")" : "");
    }
}
