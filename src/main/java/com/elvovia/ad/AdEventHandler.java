package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.AdInfo;

/** The host app's listener: what its ad tells it. */
public interface AdEventHandler {
    void onPause(int positionMs, @NonNull AdInfo adInfo);

    void onError(int positionMs, @NonNull AdError error);
}
