/*
 * Runnable that shows a MovieView's loading indicator; MovieView.init() posts it to the main
 * looper.
 */
package com.elvovia.ad.internal.view;

import android.view.View;

public final class ViewStallTask implements Runnable {
    public final MovieView movieView;

    public ViewStallTask(MovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public void run() {
        movieView.loading.setVisibility(View.VISIBLE);
    }
}
