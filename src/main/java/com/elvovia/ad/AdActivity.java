/*
 * Hosts the fullscreen ad: onCreate claims the controller waiting in AdController.showing and
 * binds a new FullScreenSession to it, and onDestroy closes that controller through the session's
 * callback.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.fullscreen.FullScreenSession;

/** The fullscreen ad's screen, started by {@link AdController#show()}. */
public final class AdActivity extends Activity {
    @Nullable
    public FullScreenSession session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdController controller = AdController.showing;
        if (controller == null) {
            finish();
            return;
        }
        // Cleared so another start of this activity without a new show() finishes at once.
        AdController.showing = null;
        session = new FullScreenSession(this, controller);
        controller.session = session;
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            ((AdController) session.callback).close();
        }
        super.onDestroy();
    }
}
