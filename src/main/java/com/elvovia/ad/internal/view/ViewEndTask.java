/*
 * Runnable that hides a MovieView's loading indicator and stops keeping the screen on, undoing
 * what init() sets.
 */
package com.elvovia.ad.internal.view;

import android.view.View;

public final class ViewEndTask implements Runnable {
    public final MovieView movieView;

    public ViewEndTask(MovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public void run() {
        movieView.loading.setVisibility(View.GONE);
        movieView.setKeepScreenOn(false);
    }
}
