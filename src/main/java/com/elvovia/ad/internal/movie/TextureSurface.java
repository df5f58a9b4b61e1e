/*
 * Keeps the Surface of one TextureView and forwards it to a single listener. A Surface is made at
 * construction if the texture is already available, replaced whenever a new texture arrives, and
 * cleared when the texture is destroyed. Each delivery and destroy notice is posted to the
 * listener's handler rather than called directly. The methods that run after construction are
 * synchronized, so texture callbacks on the UI thread and calls from the player side see the same
 * surface and listener.
 */
package com.elvovia.ad.internal.movie;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.logger.Logger;

/** The TextureView's Surface, handed to the listener on its handler when requested and whenever it becomes available. */
public final class TextureSurface implements TextureView.SurfaceTextureListener {
    public interface SurfaceListener {
        void onSurfaceCreated(Surface surface);

        void onSurfaceDestroyed();
    }

    @NonNull
    public final Logger logger;
    @Nullable
    public SurfaceListener listener;
    @Nullable
    public Handler handler;
    @Nullable
    public Surface surface;

    public TextureSurface(@NonNull TextureView textureView, @NonNull Logger logger) {
        this.logger = logger;
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
    }

    /**
     * Until this runs, a surface that appears is kept but not delivered; requestSurface afterwards
     * hands over one that is already available.
     */
    public synchronized void setListener(@NonNull SurfaceListener listener, @NonNull Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public synchronized void requestSurface() {
        handOn();
    }

    /**
     * Callers hold the lock. handler is set together with listener, so it is non-null here; the
     * pair is copied so the posted lambda delivers what was current at posting.
     */
    private void handOn() {
        if (surface != null && listener != null) {
            final Surface current = surface;
            final SurfaceListener target = listener;
            handler.post(() -> target.onSurfaceCreated(current));
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        handOn();
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        surface = null;
        if (listener != null) {
            // The destroy notice is posted only when a listener has been set.
            handler.post(listener::onSurfaceDestroyed);
        }
        // Returning true tells TextureView it may release the SurfaceTexture once this method
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
