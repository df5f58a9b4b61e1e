/*
 * Wraps the Android Context that the layouter is given as its app context.
 */
package com.elvovia.ad.internal;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppContext {
    @NonNull
    public final Context context;

    public AppContext(@NonNull Context context) {
        this.context = context;
    }
}
