/*
 * Plays partially cached video as a state machine over PlayerState; prepare, start, pause, reset,
 * release and setAudioEnabled all do their work on the playerHandler thread through
 * runOnPlayerThread. prepare() starts metadata loading, MetadataReadyHandler creates the decoders
 * and requests a surface, onSurfaceCreated starts the video decoder, and ClockUpdateHandler ticks
 * then advance, complete or stall playback. The loader, both controllers and the clock share one
 * PartialCacheState, whose audioState and videoState are filled by ensureBuffered and emptied by
 * reset, release and handleError. Listener notifications are posted to mainHandler so they run on
 * the main looper.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import com.elvovia.ad.Util;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorType;
import com.elvovia.ad.internal.ad.AdDuration;
import com.elvovia.ad.internal.ad.AdInfo;
import com.elvovia.ad.internal.cache.CacheManager;
import com.elvovia.ad.internal.context.ContextHolder;
import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.http.movcache.MovCacheHolder;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.movie.partialcache.ClockSync;
import com.elvovia.ad.internal.movie.partialcache.LoaderTask;
import com.elvovia.ad.internal.movie.partialcache.MediaSample;
import com.elvovia.ad.internal.movie.partialcache.MetadataHolder;
import com.elvovia.ad.internal.movie.partialcache.MetadataTask;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheListener;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheLoader;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheState;
import com.elvovia.ad.internal.movie.partialcache.PriorityLoaderTask;
import com.elvovia.ad.internal.movie.partialcache.ReleaseTask;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioTrackState;
import com.elvovia.ad.internal.movie.partialcache.video.VideoController;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoder;
import com.elvovia.ad.internal.movie.partialcache.video.VideoState;
import com.elvovia.ad.internal.view.MovieView;

/**
 * 部分キャッシュを使って再生する動画プレイヤー。
 *
 * CacheManager は初期化時に渡す。
 */
public final class MoviePlayer implements PlayerControl,
        PartialCacheListener, ClockSync.Listener, TextureSurface.SurfaceListener,
        VideoController.Listener, AudioController.Listener {
    /**
     * The same object is held by state; MetadataReadyHandler sets its enabled flag from whether an
     * audio format exists.
     */
    public final AudioTrackState audioState;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum PlayerState {
        // prepare() の呼び出しを待っている。
        INIT,
        // 動画・音声のメタデータの取得を待っている。
        WAITING_METADATA,
        // 最初のフレームを描画するための Surface を待っている。
        REQUESTING_SURFACE_FOR_FIRST_FRAME,
        // 最初のフレームを描画中。
        FIRST_FRAME_RENDERING,
        // 一時停止中。
        PAUSE,
        // 再生するための Surface を待っている。
        REQUESTING_SURFACE_FOR_PLAYING,
        /**
         * Resume path after onSurfaceCreated; pause and onSurfaceDestroyed treat this,
         * AUDIO_PREPARING and PLAYING all as active playback.
         */
        VIDEO_PREPARING,
        AUDIO_PREPARING,
        PLAYING,
        // 再生完了。
        COMPLETE,
        // バッファが足りず停止している。
        STALL,
        // STALL 中に一時停止された。
        STALL_PAUSE,
        /**
         * Set only by handleError's teardown; reset and release return to INIT, and
         * setAudioEnabled ignores calls in this state.
         */
        ERROR
    }

    /**
     * Most callbacks check this first and only log when called in a state they do not expect.
     */
    public PlayerState playerState;
    /**
     * Non-null while a stall timeout is armed; it doubles as the Handler token of the pending
     * StallCheckTask so one call can remove it.
     */
    public Object stallToken;
    /**
     * Uptime in milliseconds after which a stall counts as timed out.
     */
    public long stallDeadline;
    public final ClockSync clockSync;
    public final Logger logger;
    public final MovieView movieView;
    public final PartialCacheLoader loader;
    /**
     * How far ahead of the clock, in microseconds, samples are pulled from the loader.
     */
    public final long maxBufferUs;
    public final Handler playerHandler;
    public final PartialCacheState state;
    public final AudioController audioController;
    public final VideoController videoController;
    public final VideoState videoState;
    public final PlayerControl.Listener listener;
    public final TextureSurface textureSurface;
    /**
     * Supplies stallTimeout in milliseconds; when this object or its stallTimeout is null, no
     * stall timeout is armed.
     */
    public final AdInfo stallConfig;

    /**
     * Whole seconds become microseconds; e.g. 3 seconds gives 3,000,000, and multiplying by a long
     * literal keeps the product in long.
     */
    public static long toMaxBufferUs(AdDuration maxBuffer) {
        // In case maxBuffer was not supplied in the response fallback to 2 seconds
        if (maxBuffer == null) {
            return 2000000;
        }
        return maxBuffer.seconds * 1000000L;
    }

    /**
     * MoviePlayer のコンストラクタ。
     * @param listener プレイヤーからの通知の受け手
     * @param cacheManager CacheManager
     * @param contextHolder 広告の設定などのコンテキスト
     * @param httpClientHolder HTTP Client
     * @param movieView MovieView コンテナを処理するオブジェクト
     * @param textureView TextureView
     * @param handlerLooper プレイヤーの処理を行うスレッドの Looper
     * @param logger Logger
     */
    public MoviePlayer(PlayerControl.Listener listener,
                       CacheManager cacheManager,
                       ContextHolder contextHolder,
                       MovCacheHolder httpClientHolder,
                       MovieView movieView,
                       TextureView textureView,
                       Looper handlerLooper,
                       Logger logger) {
        this.playerState = PlayerState.INIT;
        this.stallToken = null;
        this.playerHandler = new Handler(handlerLooper);
        this.listener = listener;
        this.maxBufferUs = MoviePlayer.toMaxBufferUs(contextHolder.config.maxBuffer);
        this.stallConfig = contextHolder.config.adInfo;
        this.movieView = movieView;
        this.movieView.init();
        this.textureSurface = new TextureSurface(textureView, logger);
        this.textureSurface.setListener(this, playerHandler);
        this.loader = new PartialCacheLoader(logger, cacheManager, contextHolder, httpClientHolder, this, handlerLooper);
        this.clockSync = new ClockSync(this);
        this.audioState = new AudioTrackState();
        this.videoState = new VideoState();
        // One state object is shared by both controllers and handed to every callback run through
        // runOnPlayerThread.
        this.state = new PartialCacheState(audioState, videoState);
        this.audioController = new AudioController(playerHandler.getLooper(), state, this);
        this.videoController = new VideoController(playerHandler.getLooper(), state, this);
        this.logger = logger;
    }

    /**
     * Playback ends as soon as either track passes its end: enabled audio at end of stream with
     * the clock beyond its end, or video likewise; e.g. video eos at 10,000,000 us with the clock
     * at 10,000,001 returns true even while audio continues.
     */
    public static boolean isEnded(MoviePlayer player, long clockUs) {
        boolean audioEnded = player.audioState.enabled && player.audioState.eos && clockUs > player.audioState.endPositionUs;
        boolean videoEnded = player.videoState.eos && clockUs > player.videoState.endPositionUs;
        return audioEnded || videoEnded;
    }

    /**
     * A track counts as buffered when it is disabled (audio only), at end of stream, or filled to
     * at least the clock, and both tracks must hold; e.g. video filled to 4,000,000 us, not at
     * eos, with the clock at 4,500,000 returns false, which ClockUpdateHandler turns into a stall.
     */
    public static boolean hasBuffer(MoviePlayer player, long clockUs) {
        boolean audioBuffered = !player.audioState.enabled || player.audioState.eos || player.audioState.endPositionUs >= clockUs;
        boolean videoBuffered = player.videoState.eos || player.videoState.endPositionUs >= clockUs;
        return audioBuffered && videoBuffered;
    }

    /**
     * 指定時刻までのサンプルをローダーから取り出してバッファに積む。
     * @param clockUs クロック
     * @return true：バッファが十分である、false：バッファが足りない
     */
    public boolean ensureBuffered(long clockUs) {
        // Audio samples are polled one at a time until the buffer reaches clockUs, the track hits
        // end of stream, or the loader returns null.
        for (;;) {
            if (audioState.enabled && !audioState.eos && audioState.endPositionUs < clockUs) {
                MediaSample sample = loader.pollAudio();
                if (sample != null) {
                    audioState.add(sample);
                    continue;
                }
            }
            break;
        }
        // Readiness follows the same rule as hasBuffer, checked after polling.
        boolean audioReady = !audioState.enabled || audioState.eos || audioState.endPositionUs >= clockUs;
        // Video is polled even when audio fell short, so one starved track does not stop the other
        // from filling.
        for (;;) {
            if (!videoState.eos && videoState.endPositionUs < clockUs) {
                MediaSample sample = loader.pollVideo();
                if (sample != null) {
                    videoState.add(sample);
                    continue;
                }
            }
            break;
        }
        boolean videoReady = videoState.eos || videoState.endPositionUs >= clockUs;
        return audioReady && videoReady;
    }

    /**
     * Surface が使えなくなったとき、再び Surface を要求する状態に戻す。
     */
    @Override
    public void onSurfaceDestroyed() {
        VideoDecoder videoDecoder;
        switch (playerState) {
            // Before playback starts, only the state goes back to waiting for a surface.
            case FIRST_FRAME_RENDERING:
                playerState = PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME;
                videoDecoder = state.videoDecoder;
                break;
            case VIDEO_PREPARING:
            case AUDIO_PREPARING:
            case PLAYING:
                // During playback the clock and audio also stop; the next onSurfaceCreated resumes
                // through VIDEO_PREPARING.
                playerState = PlayerState.REQUESTING_SURFACE_FOR_PLAYING;
                clockSync.reset();
                movieView.hideLoading();
                audioController.stop(state);
                videoDecoder = state.videoDecoder;
                break;
            // Any other state changes nothing here.
            default:
                return;
        }
        if (videoDecoder == null) {
            return;
        }
        // The decoder is released but stays in state, and onSurfaceCreated later calls start on
        // this same object with the new surface.
        videoDecoder.release();
    }

    public void handleError(AdError e) {
        // Tears down into ERROR: the clock resets, the decoders stop and are dropped, the loader
        // is released, and both buffers are emptied.
        Callback<PartialCacheState> errorCallback = new Callback<PartialCacheState>() {

            @Override
            public void onResult(PartialCacheState state) {
                playerState = PlayerState.ERROR;
                clockSync.reset();
                // For Util.ordinal values 2 through 7, the audio decoder is stopped and dropped
                // and the controller goes back to state 1.
                switch (Util.ordinal(audioController.state)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        state.audioDecoder.stop();
                        state.audioDecoder = null;
                        audioController.state = 1;
                        break;
                    default:
                        break;
                }
                VideoDecoder videoDecoder = state.videoDecoder;
                if (videoDecoder != null) {
                    videoDecoder.release();
                    state.videoDecoder = null;
                }
                // The loader's release task goes to the front of its queue, and an
                // IllegalStateException from posting is ignored so teardown continues.
                Handler loaderHandler = loader.handler;
                if (loaderHandler != null) {
                    ReleaseTask releaseTask = new ReleaseTask(loader);
                    try {
                        loaderHandler.postAtFrontOfQueue(new PriorityLoaderTask(loader, releaseTask));
                    } catch (IllegalStateException ignored) {
                    }
                }
                audioState.clear();
                videoState.clear();
                // The listener hears of the error on the main looper after the teardown.
                mainHandler.post(new NotifyErrorTask(MoviePlayer.this, e));
            }
        };
        // Posting at the front of the queue makes the teardown run ahead of ticks and commands
        // already waiting on the player thread.
        playerHandler.postAtFrontOfQueue(new RunOnPlayerTask(this, errorCallback));
    }

    /**
     * Surface が使えるようになったときに呼ばれ、動画のデコードを開始する。
     * @param surface 描画面 Surface
     */
    @Override
    public void onSurfaceCreated(Surface surface) {
        PlayerState current = playerState;
        if (current == PlayerState.REQUESTING_SURFACE_FOR_FIRST_FRAME) {
            // The buffered video is rewound before the decoder starts at state.positionUs; the
            // first-frame path then moves to FIRST_FRAME_RENDERING and the resume path to
            // VIDEO_PREPARING.
            state.videoState.rewind();
            state.videoDecoder.start(surface, state.positionUs);
            playerState = PlayerState.FIRST_FRAME_RENDERING;
            return;
        }

        if (current == PlayerState.REQUESTING_SURFACE_FOR_PLAYING) {
            state.videoState.rewind();
            state.videoDecoder.start(surface, state.positionUs);
            playerState = PlayerState.VIDEO_PREPARING;
            return;
        }

        logger.w(String.format("onSurfaceCreate unexpected state: %s", current));
    }

    /**
     * 再生位置を先頭に戻して状態を初期化し、もう一度 prepare する。
     */
    @Override
    public void reset() {
        runOnPlayerThread(new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                try {
                    // Same teardown as handleError, but the position goes back to 0, the state
                    // becomes INIT instead of ERROR, and prepare() follows.
                    state.positionUs = 0L;
                    // Clearing every pending player message drops queued ticks and stall checks
                    // before the state returns to INIT.
                    playerHandler.removeCallbacksAndMessages(null);
                    playerState = PlayerState.INIT;
                    clockSync.reset();
                    switch (Util.ordinal(audioController.state)) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            state.audioDecoder.stop();
                            state.audioDecoder = null;
                            audioController.state = 1;
                            break;
                        default:
                            break;
                    }
                    VideoDecoder videoDecoder = state.videoDecoder;
                    if (videoDecoder != null) {
                        videoDecoder.release();
                        state.videoDecoder = null;
                    }
                    Handler loaderHandler = loader.handler;
                    if (loaderHandler != null) {
                        ReleaseTask releaseTask = new ReleaseTask(loader);
                        try {
                            loaderHandler.postAtFrontOfQueue(new PriorityLoaderTask(loader, releaseTask));
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    audioState.clear();
                    videoState.clear();
                } catch (Throwable e) {
                    // A teardown failure is reported as a release failure, and prepare() is still
                    // called after it.
                    handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED, null, e, null));
                }
                // prepare() queues its own task, which finds INIT and starts a new metadata load.
                prepare();
            }
        });
    }

    /**
     * INIT 状態のときだけ、メタデータの取得を開始する。
     */
    @Override
    public void prepare() {
        runOnPlayerThread(new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                PlayerState current = playerState;
                // A call in any other state only logs, so a second prepare() does nothing.
                if (current != PlayerState.INIT) {
                    logger.w(String.format("prepare unexpected state: %s", current.toString()));
                    return;
                }
                playerState = PlayerState.WAITING_METADATA;
                try {
                    // A loader handler left from an earlier run gets a release task at the front
                    // of its queue before it is replaced.
                    Handler oldHandler = loader.handler;
                    if (oldHandler != null) {
                        ReleaseTask releaseTask = new ReleaseTask(loader);
                        try {
                            oldHandler.postAtFrontOfQueue(new PriorityLoaderTask(loader, releaseTask));
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    // The loader's metadata holder and handler are replaced first, and
                    // MetadataTask is then posted to the new handler.
                    loader.metadataHolder = new MetadataHolder();
                    loader.handler = new Handler(loader.looper);
                    MetadataTask metadataTask = new MetadataTask(loader);
                    Handler newHandler = loader.handler;
                    if (newHandler != null) {
                        try {
                            newHandler.post(new LoaderTask(loader, metadataTask));
                        } catch (IllegalStateException ignored) {
                        }
                    }
                } catch (Throwable e) {
                    handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_PREPARE_FAILED, null, e, null));
                }
            }
        });
    }

    /**
     * 再生中または STALL 中のときに一時停止する。
     */
    @Override
    public void pause() {
        runOnPlayerThread(new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                switch (playerState) {
                    // While playing or about to play, pausing stops the clock and audio and
                    // releases the decoder; start() later requests a surface again.
                    case REQUESTING_SURFACE_FOR_PLAYING:
                    case VIDEO_PREPARING:
                    case AUDIO_PREPARING:
                    case PLAYING:
                        mainHandler.post(new NotifyPauseTask(MoviePlayer.this));
                        playerState = PlayerState.PAUSE;
                        clockSync.reset();
                        movieView.hideLoading();
                        audioController.stop(state);
                        VideoDecoder videoDecoder = state.videoDecoder;
                        if (videoDecoder != null) {
                            videoDecoder.release();
                        }
                        break;
                    // While stalled, the stall branch of ClockUpdateHandler has already released
                    // the decoder, so only the armed timeout is cancelled.
                    case STALL:
                        mainHandler.post(new NotifyPauseTask(MoviePlayer.this));
                        playerState = PlayerState.STALL_PAUSE;
                        if (stallToken != null) {
                            playerHandler.removeCallbacksAndMessages(stallToken);
                            stallToken = null;
                        }
                        break;
                    // Other states, including PAUSE and STALL_PAUSE, ignore pause.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void release() {
        runOnPlayerThread(new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                try {
                    // Like reset, but the position is kept and prepare() is not called again.
                    playerHandler.removeCallbacksAndMessages(null);
                    playerState = PlayerState.INIT;
                    clockSync.reset();
                    // Unlike reset and handleError, this stops the audio decoder whenever one
                    // exists, whatever the controller state.
                    if (state.audioDecoder != null) {
                        state.audioDecoder.stop();
                        state.audioDecoder = null;
                        audioController.state = 1;
                    }
                    VideoDecoder videoDecoder = state.videoDecoder;
                    if (videoDecoder != null) {
                        videoDecoder.release();
                        state.videoDecoder = null;
                    }
                    Handler loaderHandler = loader.handler;
                    if (loaderHandler != null) {
                        try {
                            loaderHandler.postAtFrontOfQueue(new PriorityLoaderTask(loader, new ReleaseTask(loader)));
                        } catch (IllegalStateException ignored) {
                        }
                    }
                    audioState.clear();
                    videoState.clear();
                } catch (Throwable e) {
                    handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_RELEASE_FAILED, null, e, null));
                }
                // The logger is disposed at the end, even when the teardown failed.
                logger.dispose();
            }
        });
    }

    /**
     * PAUSE または STALL_PAUSE 状態から再生を再開する。
     */
    @Override
    public void start() {
        Callback<PartialCacheState> startCb = new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                PlayerState current = playerState;
                // Resuming from STALL_PAUSE returns to STALL and re-arms the stall timeout that
                // pause cancelled.
                if (current == PlayerState.STALL_PAUSE) {
                    playerState = PlayerState.STALL;

                    // stall のタイムアウトをセットする。すでにセットされている場合は何もしない。
                    if (stallConfig != null && stallConfig.stallTimeout != null && stallToken == null) {
                        stallToken = new Object();
                        // E.g. stallTimeout 3,000 at uptime 20,000 gives a deadline of 23,000.
                        stallDeadline = SystemClock.uptimeMillis() + stallConfig.stallTimeout;
                        if (stallToken != null) {
                            if (SystemClock.uptimeMillis() > stallDeadline) {
                                handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_STALL_TIMEOUT));
                            } else {
                                playerHandler.postAtTime(new StallCheckTask(MoviePlayer.this), stallToken, SystemClock.uptimeMillis() + 500L);
                            }
                        }
                    }

                    mainHandler.post(new NotifyPlayingTask(MoviePlayer.this));

                    return;
                }

                // From PAUSE a new surface is requested; onSurfaceCreated then starts the decoder
                // and moves to VIDEO_PREPARING.
                if (current == PlayerState.PAUSE) {
                    playerState = PlayerState.REQUESTING_SURFACE_FOR_PLAYING;

                    textureSurface.requestSurface();

                    mainHandler.post(new NotifyPlayingTask(MoviePlayer.this));
                    return;
                }

                logger.w(String.format("start unexpected state: %s", current));
            }
        };
        runOnPlayerThread(startCb);
    }

    /**
     * 音声の有効・無効を切り替える。
     */
    @Override
    public void setAudioEnabled(final boolean enabled) {
        runOnPlayerThread(new Callback<PartialCacheState>() {
            @Override
            public void onResult(PartialCacheState state) {
                // Ignored in ERROR and when the flag already has the requested value.
                if (playerState != PlayerState.ERROR) {
                    if (state.audioEnabled != enabled) {
                        state.audioEnabled = enabled;
                        if (enabled) {
                            // Enabling moves ordinal 6 to controller state 3; ordinal 7 moves to
                            // state 5, restarts audio clock sync from the audio sample time at the
                            // current position with elapsed time zeroed, then starts the decoder.
                            int audioOrdinal = Util.ordinal(audioController.state);
                            if (audioOrdinal == 6) {
                                audioController.state = 3;
                            } else if (audioOrdinal == 7) {
                                audioController.state = 5;
                                clockSync.audioSync = true;
                                clockSync.startPositionUs = state.audioState.getSampleTimeUs(state.positionUs);
                                clockSync.elapsedUs = 0L;
                                clockSync.running = true;
                                state.audioDecoder.start();
                            }
                        } else {
                            // Disabling moves ordinal 2 to state 7, and 3, 4 and 5 to state 8
                            // while stopping the decoder; only 3 and 4 turn off clock sync, and
                            // only 3 queues AudioDisabledCallback.
                            int audioOrdinal = Util.ordinal(audioController.state);
                            if (audioOrdinal == 2) {
                                audioController.state = 7;
                            } else if (audioOrdinal == 3) {
                                audioController.state = 8;
                                clockSync.audioSync = false;
                                state.audioDecoder.stop();
                                runOnPlayerThread(new AudioDisabledCallback(MoviePlayer.this));
                            } else if (audioOrdinal == 4) {
                                audioController.state = 8;
                                clockSync.audioSync = false;
                                state.audioDecoder.stop();
                            } else if (audioOrdinal == 5) {
                                audioController.state = 8;
                                state.audioDecoder.stop();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 現在の再生位置をミリ秒で返す。
     */
    @Override
    public int getPositionMs() {
        // Reads the position without posting to the player thread; integer division truncates,
        // e.g. 1,234,567 us gives 1234 ms.
        return (int) (state.positionUs / 1000L);
    }

    /**
     * playerHandler のスレッドで callback を実行する。
     * 例外が発生した場合はエラーとして処理する。
     */
    public void runOnPlayerThread(Callback<PartialCacheState> callback) {
        // The callback always receives the shared state, and any Throwable becomes an
        // UNCAUGHT_EXCEPTION error whose teardown is posted at the front of the queue.
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(state);
                } catch (Throwable e) {
                    handleError(new AdError(ErrorType.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION, null, e, null));
                }
            }
        });
    }
}
