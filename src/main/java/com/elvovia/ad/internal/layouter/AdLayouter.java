/*
 * Declares the actions a layouter can ask of its owner: pause, playback start and stop, errors,
 * error messages, fullscreen refusal and close.
 */
package com.elvovia.ad.internal.layouter;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;

public interface AdLayouter {
    interface ActionListener {
        void pauseAd();

        void onFullscreenUnsupported();

        void saveStateAndPause();

        void startPlayback();

        void stopPlayback();

        void onError(@NonNull AdError error);

        void showError(@NonNull String message);

        void onClose();
    }
}
