/*
 * Wraps an ExoPlayer for movie ad playback. Control calls such as seek, pause, resume, release and
 * volume go to the player and are mirrored to the MovieView. Player events are translated and
 * forwarded to the listener as ready, buffering, ended or AdError callbacks. When a timeout is
 * configured, seek and resumeWithTimeout start a polling deadline on a main-thread handler that
 * reports a playback timeout once it passes. Only one deadline is tracked at a time, in
 * pendingDeadline: pause, resume and release cancel it, while seek and resumeWithTimeout replace
 * it, so a new seek restarts the clock.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.view.MovieView;
import com.safedk.android.internal.partials.LINEVideoBridge;

/**
 * Registers itself as a listener of the wrapped player in the constructor, so onPlayerError and
 * onPlaybackStateChanged are driven by that player's events.
 */
public final class ExoMoviePlayer implements PlayerControl, Player.Listener {

    /**
     * Holds an absolute SystemClock.uptimeMillis() time and also serves as the handler token for
     * its own polling callbacks. Each deadline is a new instance, so removeCallbacksAndMessages
     * with one Deadline cancels only that deadline's pending check.
     */
    public static final class Deadline {
        public final long timeMillis;

        public Deadline(long timeMillis) {
            this.timeMillis = timeMillis;
        }
    }
    @NonNull
    public final ExoPlayer player;
    @NonNull public final MovieView controller;
    @NonNull public final PlayerCallbackBase listener;
    @NonNull public final Handler handler;
    /**
     * Allowed playback time in milliseconds after a seek or resumeWithTimeout; null disables the
     * deadline entirely.
     */
    @Nullable public final Long timeoutMillis;
    /**
     * The deadline currently being polled, or null when none is armed; it is set back to null
     * whenever its callbacks are removed.
     */
    @Nullable public Deadline pendingDeadline;

    public ExoMoviePlayer(
            @NonNull ExoPlayer player,
            @NonNull MovieView controller,
            @Nullable Long timeoutMillis,
            @NonNull PlayerCallbackBase listener) {
        this.player = player;
        this.player.addListener(this);
        // Polling callbacks go to the main looper, so repeated deadline checks run on the main
        // thread whichever thread arms them; the first check runs synchronously on the caller's
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.controller = controller;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
        this.pendingDeadline = null;
    }

    public final int getPosition() {
        // Narrows the player's long position in milliseconds to int; values beyond
        // Integer.MAX_VALUE, about 24.8 days, do not fit.
        return (int) this.player.getCurrentPosition();
    }

    public final void prepare() {
        this.player.prepare();
    }

    /**
     * Seeks, notifies the view, then restarts the timeout. The old deadline's callbacks are
     * removed before a fresh one is armed, so two polling chains never run at once.
     */
    public final void seek(int positionMillis) {
        this.player.seekTo(positionMillis);
        this.controller.onSeek();
        if (pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            pendingDeadline = null;
        }
        if (this.timeoutMillis != null) {
            // For example, with timeoutMillis 3000 and uptime 10000 the deadline is 13000. Checks
            // run at about 10000, 10500 and so on up to 13000, which is not yet past it, and the
            // check near 13500 reports the timeout.
            pendingDeadline =
                    new Deadline(SystemClock.uptimeMillis() + this.timeoutMillis);
            checkDeadline(pendingDeadline);
        }
    }

    /**
     * Cancels the deadline before pausing, so the paused time does not count toward a timeout.
     */
    public final void pause() {
        if (pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            pendingDeadline = null;
        }
        LINEVideoBridge.ExoPlayerPause(this.player);
        this.controller.onPause();
    }

    /**
     * Plays without arming a new deadline, so no timeout is tracked until the next seek or
     * resumeWithTimeout; the view is told through onResume.
     */
    public final void resume() {
        if (pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            pendingDeadline = null;
        }
        LINEVideoBridge.ExoPlayerPlay(this.player);
        this.controller.onResume();
    }

    /**
     * Starts playback like resume but rearms the deadline when timeoutMillis is set; unlike
     * resume, it does not call the view's onResume.
     */
    public final void resumeWithTimeout() {
        LINEVideoBridge.ExoPlayerPlay(this.player);
        if (pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            pendingDeadline = null;
        }
        if (this.timeoutMillis != null) {
            pendingDeadline =
                    new Deadline(SystemClock.uptimeMillis() + this.timeoutMillis);
            checkDeadline(pendingDeadline);
        }
    }

    /**
     * Polls every 500 ms. If uptime has strictly passed the deadline, it reports
     * EXOPLAYER_PLAYBACK_TIMEOUT with no PlaybackException cause and posts nothing more, ending
     * the chain. Otherwise it reposts itself tagged with the deadline as the token, which is what
     * lets the cancel calls remove it. The listener must be an ExoPlayerEventHandler, as for every
     * callback in this class.
     */
    public final void checkDeadline(@NonNull ExoMoviePlayer.Deadline deadline) {
        if (SystemClock.uptimeMillis() > deadline.timeMillis) {
            // Time out
            ((ExoPlayerEventHandler) this.listener)
                    .onError(new AdError(ErrorType.EXOPLAYER_PLAYBACK_TIMEOUT));
        } else {
            // schedule to check again
            this.handler.postAtTime(
                    () -> checkDeadline(deadline),
                    deadline,
                    SystemClock.uptimeMillis() + 500L);
        }
    }

    /**
     * Cancels any pending check before releasing the player, so a queued check cannot later report
     * a timeout for a released player.
     */
    public final void release() {
        if (pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(pendingDeadline);
            pendingDeadline = null;
        }
        LINEVideoBridge.ExoPlayerRelease(player);
    }

    public final void setAudible(boolean audible) {
        // Volume is binary here: audible sets full volume 1.0, muted sets 0.0.
        this.player.setVolume(audible ? 1.0f : 0.0f);
    }

    public final boolean isAudible() {
        // Any positive volume counts as audible, so a volume of 0.2 set elsewhere also reads as
        // true.
        return player.getVolume() > 0.0f;
    }

    /**
     * Translates each listed PlaybackException code into the ErrorType of the same name and
     * forwards it with the original exception attached, so the listener can still inspect the
     * cause.
     */
    @Override
    public final void onPlayerError(@NonNull PlaybackException error) {
        ErrorType errorType;
        switch (error.errorCode) {
            // IO
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                errorType = ErrorType.EXOPLAYER_IO_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                errorType = ErrorType.EXOPLAYER_IO_NETWORK_CONNECTION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                errorType = ErrorType.EXOPLAYER_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                errorType = ErrorType.EXOPLAYER_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                errorType = ErrorType.EXOPLAYER_IO_BAD_HTTP_STATUS;
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                errorType = ErrorType.EXOPLAYER_IO_FILE_NOT_FOUND;
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                errorType = ErrorType.EXOPLAYER_IO_NO_PERMISSION;
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                errorType = ErrorType.EXOPLAYER_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                errorType = ErrorType.EXOPLAYER_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            // Parser
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                errorType = ErrorType.EXOPLAYER_PARSING_CONTAINER_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                errorType = ErrorType.EXOPLAYER_PARSING_MANIFEST_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                errorType = ErrorType.EXOPLAYER_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                errorType = ErrorType.EXOPLAYER_PARSING_MANIFEST_UNSUPPORTED;
                break;
            // Decoder
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                errorType = ErrorType.EXOPLAYER_DECODER_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                errorType = ErrorType.EXOPLAYER_DECODER_QUERY_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                errorType = ErrorType.EXOPLAYER_DECODING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                errorType = ErrorType.EXOPLAYER_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                errorType = ErrorType.EXOPLAYER_DECODING_FORMAT_UNSUPPORTED;
                break;
            // AudioSink
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                errorType = ErrorType.EXOPLAYER_AUDIO_TRACK_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                errorType = ErrorType.EXOPLAYER_AUDIO_TRACK_WRITE_FAILED;
                break;
            // DrmSession
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                errorType = ErrorType.EXOPLAYER_DRM_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                errorType = ErrorType.EXOPLAYER_DRM_SCHEME_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                errorType = ErrorType.EXOPLAYER_DRM_PROVISIONING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                errorType = ErrorType.EXOPLAYER_DRM_CONTENT_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                errorType = ErrorType.EXOPLAYER_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                errorType = ErrorType.EXOPLAYER_DRM_DISALLOWED_OPERATION;
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                errorType = ErrorType.EXOPLAYER_DRM_SYSTEM_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                errorType = ErrorType.EXOPLAYER_DRM_DEVICE_REVOKED;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                errorType = ErrorType.EXOPLAYER_DRM_LICENSE_EXPIRED;
                break;
            // Misc
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                errorType = ErrorType.EXOPLAYER_REMOTE_ERROR;
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                errorType = ErrorType.EXOPLAYER_BEHIND_LIVE_WINDOW;
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                errorType = ErrorType.EXOPLAYER_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                errorType = ErrorType.EXOPLAYER_FAILED_RUNTIME_CHECK;
                break;
            // Other
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                errorType = ErrorType.EXOPLAYER_UNSPECIFIED;
                break;
            // Any code without its own case lands here; the exception is still attached, so its
            // errorCode stays available to the listener.
            default:
                errorType = ErrorType.EXOPLAYER_UNEXPECTED_ERROR_CODE;
                break;
        }
        ((ExoPlayerEventHandler) this.listener).onError(new AdError(errorType, error));
    }

    /**
     * Forwards READY, BUFFERING and ENDED to the listener; any other state, such as STATE_IDLE,
     * produces no callback.
     */
    @Override
    public final void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_READY:
                ((ExoPlayerEventHandler) this.listener).onReady();
                break;
            case Player.STATE_BUFFERING:
                ((ExoPlayerEventHandler) this.listener).onBuffering();
                break;
            case Player.STATE_ENDED:
                ((ExoPlayerEventHandler) this.listener).onEnded();
                break;
            default:
                String.format("onPlaybackStateChanged: %d", state);
        }
    }
}
