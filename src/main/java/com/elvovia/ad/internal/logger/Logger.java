/*
 * Wraps android.util.Log with a fixed tag and three levels: info, warning and error, all silenced
 * once dispose has run.
 */
package com.elvovia.ad.internal.logger;

import android.util.Log;

import androidx.annotation.NonNull;

public final class Logger {
    @NonNull
    public final String tag;
    // Once disposed, the logger stays silent.
    public volatile boolean disposed;

    public Logger(@NonNull String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        if (!disposed) {
            Log.i(tag, message);
        }
    }

    public void w(String message) {
        if (!disposed) {
            Log.w(tag, message);
        }
    }

    public void logError(Throwable t) {
        if (!disposed) {
            // String.valueOf turns a null message into the text "null"; the throwable is still
            // logged with its stack trace.
            Log.e(tag, String.valueOf(t.getMessage()), t);
        }
    }

    public void dispose() {
        disposed = true;
    }
}
