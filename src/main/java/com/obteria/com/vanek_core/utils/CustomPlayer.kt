/*
 * Drives a native streaming player and republishes its state through Rx subjects for the player
 * screens. startPlayback fetches a StreamingAccess for the chosen content and keeps it in
 * streamAccess. setup creates and configures the player once a surface exists, and open sends the
 * HTTP headers and starts an asynchronous open. The player then calls back into onVOEvent, which
 * starts playback and a one-second polling loop when the open finishes, and tears the player down
 * through onError on failure events. A separate 300 ms timer builds the seekbar, watches for the
 * end of a live TV program, and re-schedules token refresh headers from the JWT expiry.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Base64
import android.view.SurfaceHolder
import com.auth0.android.jwt.JWT
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.infrastructure.UtilService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatus
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.model.streaming.WifiStatistics
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerAnalytics
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT
import com.visualon.OSMPPlayer.VOCommonPlayerStatus
import com.visualon.OSMPPlayer.VOOSMPChunkInfo
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPOpenParam
import com.visualon.OSMPPlayer.VOOSMPPlaylistData
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import timber.log.Timber

/**
 * Acts as the player's event listener, its asset-selection facade and the SurfaceHolder callback.
 * Surface creation is what finally runs setup when startPlayback found no surface, and
 * surfaceDestroyed detaches the view without destroying the player.
 */
class CustomPlayer(streamingManager: StreamingManager) : BasePlayer(streamingManager),
        VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {

    /**
     * Passed to setInitialBitrate in setup, and only when Util.isTV() is true.
     */
    private val TV_INITIAL_BITRATE = 8_000_000
    /**
     * A BehaviorSubject, so a late subscriber still sees the last error. A successful access
     * pushes PlayerError(null) to clear it.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()

    /**
     * Library and entry-point names handed to setDRMLibrary in setup, only when the provider
     * params carry a DRM server.
     */
    private val libName = "voDRM_Verimatrix_AES128_S43"
    private val apiName = "voGetVerimatrixDRMAPI"

    /**
     * One of these two values goes out in the DEVICE-TYPE header on every open, chosen by
     * Util.isTV().
     */
    private val DEVICE_TYPE_FIRE_TV = "FireTv"
    private val DEVICE_TYPE_MOBILE = "Mobile"
    /**
     * Sent with the value "false" only on TV builds.
     */
    private val ALTERNATE_AUDIO_HEADER = "alternate-audio"
    private val DEVICE_TYPE_HEADER = "DEVICE-TYPE"

    /**
     * Last successful access from startPlayback. setup and surfaceCreated open it, the
     * connectivity listener reads its authHeader, and stop clears it so a later setup opens
     * nothing until startPlayback runs again.
     */
    private var streamAccess: StreamingAccess? = null
    /**
     * Each open pushes a new Completable here, so subscribers follow the current open rather than
     * a finished one.
     */
    override val playerCompletable: BehaviorSubject<Completable> = BehaviorSubject.create()
    /**
     * Completable.create runs its lambda per subscription, so this holds the emitter of the latest
     * subscriber and stays null until someone subscribes. onError fails it.
     */
    private var completableEmitter: CompletableEmitter? = null

    /**
     * One-shot window values: startPlayback or the infinite-playlist handler fills them, and they
     * are cleared right after being sent as headers, so a later open without new values sends
     * null.
     */
    private var xStreamStart: String? = null
    private var xStreamEnd: String? = null

    /**
     * Holds the latest view. The subscription in setupSubscriptions registers the surface callback
     * on it and hands it to the player, and surfaceCreated reads it with !!, so it must hold a
     * view by then.
     */
    private val surfaceView: BehaviorSubject<voSurfaceView> = BehaviorSubject.create()
    /**
     * Integer value of the player state, refreshed on every PLAYSTATE_CHANGED event.
     * isContentOpened and isPlaying are derived from it.
     */
    private val playerState: BehaviorSubject<Int> = BehaviorSubject.createDefault(
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value)

    /**
     * Fed by handleTimerUpdate when a live TV program has just ended. The subscription made in
     * open reacts by loading the next program's window.
     */
    private val updateContentForInfinitePlaylist: PublishSubject<Pair<DateTime, StreamingContentTypeTv>> =
            PublishSubject.create()

    /**
     * Replaced on every open so only one infinite-playlist subscription is alive at a time.
     */
    private var infinitePlaylistDisposable: Disposable? = null

    private val TAG = javaClass.simpleName
    private var voPlayer: VOCommonPlayer? = null
    private var timerDisposable: Disposable? = null
    private var updateUiDisposable: Disposable? = null
    /**
     * Current analytics overlay type, advanced by setAnalyticsDisplayNext and applied in setup
     * when analytics are enabled.
     */
    private var displayType: VOOSMPType.VO_OSMP_DISPLAY_TYPE = VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
    private var currentStreamContent: StreamingContentType? = null
    /**
     * Period in seconds of the zero-sized segment reports sent while paused.
     */
    private var lastSegmentDuration: Long = 5
    /**
     * Time of the last open or seek. onError formats it in UTC into the error log so failures can
     * be tied to a user action.
     */
    private var lastActionDate: DateTime = DateTime.now()
    /**
     * Start offset in seconds for the next open; -1 means no seek. OPEN_FINISHED multiplies it by
     * 1000 before calling setPosition.
     */
    private var openingProgress: Int = -1

    /**
     * Set by setup and cleared by cleanup. Every error string in onVOEvent is read through it with
     * !!, so those events need a context present.
     */
    private var context: Context? = null
    /**
     * Holds the long-lived subscriptions from setupSubscriptions and setup; clear() keeps it
     * reusable, dispose() does not.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Both flags are reset to false by each open. handleTimerUpdate publishes nothing while a
     * stream with video or audio tracks has not set the matching flag.
     */
    private val isVideoRendering = BehaviorSubject.createDefault(false)
    private val isAudioRendering = BehaviorSubject.createDefault(false)
    /**
     * Extra seconds added to seeks after a live program rolled over. open resets it to 0, and the
     * infinite-playlist handler grows it.
     */
    private val infinitePlaylistStartOffset: BehaviorSubject<Long> = BehaviorSubject.createDefault(0L)

    /**
     * Starts at StreamingSeekbar.min and is replaced by handleTimerUpdate; setPosition edits the
     * current value in place for instant feedback.
     */
    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)
    /**
     * No initial value, so combineLatest in setupSubscriptions emits nothing until the first
     * buffering event. Set true on open and buffering start, false on stop, errors and buffering
     * end.
     */
    override var isBufferingObservable: Subject<Boolean> = BehaviorSubject.create()
    /**
     * True from OPENED onward, relying on the state values growing as the player advances.
     * distinctUntilChanged emits only on transitions.
     */
    override var isContentOpened: Observable<Boolean> = playerState.map {
        it >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED.value
    }.distinctUntilChanged()
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9.0)
    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()

    /**
     * tPosition through tMaxPosition are fed once per second by the polling loop started at
     * OPEN_FINISHED. tDuration is also updated by handleTimerUpdate.
     */
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)
    /**
     * Switched to true by the combineLatest in setupSubscriptions once video renders with no
     * buffering.
     */
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault(false)
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")

    /**
     * Unlike isContentOpened this is not deduplicated, so every state event re-emits.
     */
    override var isPlaying: Observable<Boolean> = playerState.map { it == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value }
    /**
     * Only one paused reporter runs at a time: pause, play and open dispose the previous one.
     */
    private var pausedSegmentFaker: Disposable? = null
    override var aspectRatio: Double = 16.0 / 9.0
    /**
     * Loading until processPlayerAssets publishes the track lists; open resets it to loading for
     * each new stream.
     */
    override val playerAssets: BehaviorSubject<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>> = BehaviorSubject.createDefault(Resource.loading())
    override val assetSelection: PlayerAssetSelection
        get() = this
    private var streamAccessDisposable : Disposable? = null

    /**
     * The getters below read the current value by casting to BehaviorSubject. The cast holds only
     * while the subjects stay BehaviorSubjects, and a missing value reads as 0.
     */
    override val utcPosition: Long get() {
        return (tPositionUTC as BehaviorSubject<Long>).value ?: 0L
    }

    override val position: Long get() {
        return (tPosition as BehaviorSubject<Long>).value ?: 0L
    }

    override val minPosition: Long get() {
        return (tMinPosition as BehaviorSubject<Long>).value ?: 0L
    }

    override val maxPosition: Long get() {
        return (tMaxPosition as BehaviorSubject<Long>).value ?: 0L
    }

    override fun getDuration(): Long {
        return (tDuration as BehaviorSubject<Long>).value ?: 0L
    }

    /**
     * Called from setup only when a new player is created. It clears earlier subscriptions first
     * so repeated setups do not stack listeners.
     */
    private fun setupSubscriptions() {
        compositeDisposable.clear()
        // skip(1) drops the state emitted on subscription, so only later changes count. On a
        // reconnect the current token is refreshed after 500 ms instead of at its expiry.
        ReactiveNetwork.observeNetworkConnectivity(context?.applicationContext)
                .skip(1)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { connectivity: Connectivity ->
                            Timber.e("type = ${connectivity.typeName()}, subType = ${connectivity.subTypeName()}}")
                            if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                                streamAccess?.authHeader?.let { authHeader ->
                                    refreshTokenAuth(JWT(authHeader.replace("Bearer ", "")), true)
                                }
                            }
                        },
                        { e -> Timber.e(e) }
                )
                .addTo(compositeDisposable)
        Timber.e("setupSubscriptions")
        // The thumbnail is hidden once video renders and buffering has ended. Because buffering
        // starts without a value, nothing fires before its first event.
        Observable.combineLatest(isVideoRendering, isBufferingObservable,
                BiFunction<Boolean, Boolean, Unit> { rendering, buffering ->
                    if (rendering && !buffering) {
                        Timber.e("hideThumbnail!!!")
                        hideThumbnail.onNext(true)
                    }
                }).subscribe({}, {})
                .addTo(compositeDisposable)
        // Mirrors the content selection into currentStreamContent. Token refresh and the choice of
        // when to start the timer read that copy.
        streamingManager.streamContentSubject
                .subscribe(
                        { currentStreamContent = it },
                        { e -> Timber.e("streamContentSubject: throwable = ${e.localizedMessage}") }
                )
                .addTo(compositeDisposable)
        // distinctUntilChanged keeps the same view from being registered twice. Because
        // surfaceView replays its value, a new subscription here binds the view to a player
        // created just before.
        surfaceView.distinctUntilChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { view ->
                    view?.let {
                        Timber.e("surfaceView.subscribe and voPlayer.setview")
                        it.holder.apply {
                            addCallback(this@CustomPlayer)
                            setFormat(PixelFormat.RGBA_8888)
                        }
                    } ?: Timber.e("surfaceView.subscribe and voPlayer.setview FAILED!")
                    voPlayer?.setView(view)
                }
                .addTo(compositeDisposable)
    }

    /**
     * suspend and suspendWithoutAudio differ only in the flag passed to the player's suspend.
     */
    override fun suspend() {
        voPlayer?.suspend(true)
    }

    override fun suspendWithoutAudio() {
        voPlayer?.suspend(false)
    }

    /**
     * The reporter is restarted after pausing so the segment statistics keep receiving entries
     * while no chunks download.
     */
    override fun pause() {
        pausedSegmentFaker?.dispose()
        voPlayer?.pause()
        createSegmentFaker()
    }

    /**
     * Stops the paused reporter before resuming so zero-sized entries do not mix with real
     * downloads.
     */
    override fun play() {
        pausedSegmentFaker?.dispose()
        voPlayer?.start()
    }


    /**
     * Tears down the whole session. Buffering is cleared first so the UI stops waiting, token
     * refresh, polling and timer are disposed, and then the player is stopped, closed, destroyed
     * and nulled. isInitialized turns false, so the next startPlayback goes through setup again.
     */
    override fun stop() {
        Timber.e("stop")
        isBufferingObservable.onNext(false)
        Timber.e("isBufferingObservable.onNext(false)")
        streamAccess = null
        streamAccessDisposable?.dispose()
        refreshTokenDisposable?.dispose()
        updateUiDisposable?.dispose()
        stopTimer()
        voPlayer?.let {
            Timber.e("voplayer: stop(); close(); destroy(); voPlayer = null, surface")
            it.stop()
            it.close()
            it.destroy()
            voPlayer = null
        }
    }

    /**
     * A null view is ignored, so this cannot unbind the current surface; surfaceDestroyed does
     * that.
     */
    override fun setView(view: voSurfaceView?) {
        view?.let { surfaceView.onNext(it) }
    }

    override fun setViewSize(width: Int, height: Int) {
        voPlayer?.setViewSize(width, height)
    }

    /**
     * Takes a position relative to the current program and shifts it by the rolled-over offset.
     * Example: millis 120000 with an offset of 3600 s seeks to 3720000 ms, and the seekbar
     * position becomes minDate plus 3720000 ms. play() is called afterwards, so a seek also
     * resumes a paused player.
     */
    override fun setPosition(millis: Long) {
        lastActionDate = DateTime.now()
        // Zero and null both mean that no rollover has happened.
        val offset = if (infinitePlaylistStartOffset.value == 0L || infinitePlaylistStartOffset.value == null) {
            0L
        } else {
            (infinitePlaylistStartOffset.value ?: 0) * 1000
        }
        voPlayer?.setPosition(millis + offset)
        (streamingSeekbar as? BehaviorSubject<StreamingSeekbar>)?.let { flowableSeekbar ->
            flowableSeekbar.value?.let { seekbar ->
                voPlayer?.let {
                    if (it is VOCommonPlayerStatus) {
                        seekbar.positionDate = seekbar.minDate.plus(millis + offset)
                        streamingSeekbar.onNext(seekbar)
                    }
                }
            }
        }
        play()
    }

    override fun setUTCPosition(millis: Long) {
        voPlayer?.setUTCPosition(millis)
    }

    override fun setVolume(vol: Float) {
        voPlayer?.setVolume(vol)
    }

    /**
     * Moves to the next display type by numeric value and wraps to NULL after SOURCE. It reaches
     * the player only in a playing, paused or opened state; otherwise it waits for setup to apply
     * it.
     */
    override fun setAnalyticsDisplayNext() {
        val idx = this.displayType.value + 1
        displayType = if (idx > VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SOURCE.value) {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_NULL
        } else {
            VOOSMPType.VO_OSMP_DISPLAY_TYPE.valueOf(idx)
        }

        if (isValid()) {
            voPlayer?.setAnalyticsDisplayType(displayType)
        }
    }

    /**
     * Asks the content for fresh access and then opens it on the existing player or, without one,
     * sets a player up. Null content does nothing beyond the timer check.
     */
    override fun startPlayback(streamingContentType: StreamingContentType?) {
        // Content that does not start on its own stops the position timer at once.
        if (streamingContentType?.isAutoStarted == false) {
            stopTimer()
        }

        if (streamingContentType != null) {
            Timber.e("startPlayback, withOutLoadingPlaylist = ${streamingContentType.withOutLoadingPlaylist}")
            // Such content keeps the current stream; no access is requested.
            if (streamingContentType.withOutLoadingPlaylist) {
                return
            }
            Timber.e("startPlayback, streamContent is not null, accessStream = ${streamingContentType.accessStream()}")
            // The request runs on a new thread and its result is handled on the main thread. The
            // callback gets either a resource or a throwable e, and the fallback check below runs
            // in both cases.
            streamAccessDisposable  = streamingContentType.accessStream()?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())?.subscribe { resource, e ->
                val content = streamingContentType as? StreamingContentTypeTv
                Timber.e("streamContent.accessStream().subscribe, content = ${content?.program?.name}")
                resource?.let {
                    // Only values above 0 or below -1 override the access's own progress; 0 and -1
                    // leave it unchanged. Example: progress 30 makes open seek to 30000 ms once
                    // the stream has opened.
                    if (streamingContentType.progress > 0 || streamingContentType.progress < -1) {
                        resource.data?.progress = streamingContentType.progress
                    }
                    // Formatted here and consumed by the next open call, which sends and then
                    // clears them.
                    content?.xStreamStart?.let {
                        xStreamStart = it.getServerDateFormat()
                    }
                    content?.xStreamEnd?.let {
                        xStreamEnd = it.getServerDateFormat()
                    }
                    when (resource.status) {
                        // The error is cleared on success. For StreamingContentTypeOff the success
                        // only confirms that streaming was stopped, so nothing is opened.
                        Resource.Status.SUCCESS -> {

                            Timber.e("error postvalue null")
                            error.onNext(PlayerError(null))
                            if (streamingContentType is StreamingContentTypeOff) {
                                error.onNext(PlayerError(null))
                                Timber.e("streaming stop succeeded!!!")
                                return@let
                            }
                            Timber.e("startPlayback 1")
                            resource.data?.let { access ->
                                streamAccess = access
                            }
                            // Without a player, setup needs a live surface, and it opens the
                            // access stored just above. If no surface exists yet, a surface
                            // callback is registered, and surfaceCreated later runs setup.
                            if (!isInitialized()) {
                                Timber.e("startPlayback 2")
                                if (surfaceCreated) {
                                    Timber.e("startPlayback 3")
                                    setup(context ?: return@let, surfaceView.value!!)

                                } else {
                                    Timber.e("startPlayback 4")
                                    if (surfaceView.value == null) {
                                        Timber.e("startPlayback 4 - surfaceView.value == null")
                                    } else {
                                        val holder = surfaceView.value?.holder ?: return@let
                                        Timber.e("startPlayback 4 - addCallback")
                                        holder.addCallback(this)
                                        holder.setFormat(PixelFormat.RGBA_8888)
                                    }

                                }
                            } else {
                                Timber.e("startPlayback 5")
                                // With a player present the new access is opened on it directly.
                                // The early return skips everything when the data is missing.
                                open(resource.data ?: return@let)

                            }
                        }
                        // A stop request that failed is only logged. Any other failure publishes
                        // an error and stops the player.
                        Resource.Status.ERROR -> {
                            if (streamingContentType is StreamingContentTypeOff) {
                                Timber.e("streaming stop failed!!!")
                                return@let
                            }
                            // Prefers the service error's message, with e chained as cause, then e
                            // alone, then a generic message.
                            val err = resource.serviceError?.let {
                                Throwable(it.message, e)
                            } ?: e ?: Throwable("unknown error")
                            Timber.e(err)
                            error.onNext(PlayerError(err))
                            stop()
                        }
                        else -> {
                        }
                    }
                }
                // Runs for every result, whatever its status, whenever the access flags a fallback
                // for TV content.
                if (resource?.data?.isFallback == true) {
                    content?.let {
                        streamingManager.startFallbackProgramAction(it)
                    }
                }
            }
        }
    }

    /**
     * Maps the quality setting to the first argument of setBitrateThreshold: HIGH gives 0, MEDIUM
     * 1_500_000 and LOW 750_000. The second argument is always 0.
     */
    override fun changeQuality(settings: StreamingSettingQuality) {
        Timber.e("changeQuality = " + settings.value)
        val threshold = when (settings) {
            StreamingSettingQuality.HIGH -> 0
            StreamingSettingQuality.MEDIUM -> 1_500_000
            StreamingSettingQuality.LOW -> 750_000
        }
        voPlayer?.setBitrateThreshold(threshold, 0)
    }

    /**
     * Only a suspended player is resumed. If resume fails, the view is rebound and playback
     * restarted instead, and true is still returned. False tells the caller that the player has to
     * be set up or opened.
     */
    override fun couldBeResumed(surfaceView: voSurfaceView): Boolean {
        Timber.e("couldBeResumed:1")
        voPlayer?.let {
            if (it.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
                Timber.e("couldBeResumed: resume with surface")
                val ret = voPlayer?.resume(surfaceView)
                if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    Timber.e("resume throws error = ${ret?.name}")
                    voPlayer?.setView(surfaceView)
                    voPlayer?.start()
                }
                return true
            }
        }

        return false
    }

    private var skipTimerUpdate = false

    /**
     * True only in the playing, paused or opened state, where display settings are applied.
     */
    private fun isValid(): Boolean {
        val state = voPlayer?.getPlayerState()
        return state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
                || state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED
                || state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED
    }

    override fun setSurfaceChangeFinished() {
        voPlayer?.setSurfaceChangeFinished()
    }

    /**
     * Returns the app's data directory, or /data/data/<package> when the package lookup fails.
     * setup uses it as the DRM file path.
     */
    fun getUserPath(context: Context): String {
        val packageName = context.packageName
        var path = "/data/data/$packageName"
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            path = packageInfo.applicationInfo.dataDir
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e.stackTraceToString())
        }
        Timber.e("getUserPath = $path")
        return path
    }

    /**
     * Resolves the directory from which the player loads its native libraries. It tries the data
     * directory's lib folder, then nativeLibraryDir when that folder is missing or cannot be
     * listed, and then an in-APK path when libraries are not extracted. The result always ends
     * with a slash.
     */
    fun getUserNativeLibPath(context: Context): String {
        val packageName = context.packageName
        var path = "/data/data/$packageName/lib/"

        try {
            val packInfo = context.packageManager
                    .getPackageInfo(packageName, 0)
            path = packInfo.applicationInfo.dataDir + "/lib"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Cannot find the default directory assigned to the package.")
        }

        val file = File(path)
        // listFiles() returns null when the path is not a readable directory, which counts the
        // same as missing.
        if (!file.exists() || null == file.listFiles()) {
            try {
                val packInfo = context.packageManager
                        .getPackageInfo(packageName, 0)
                path = packInfo.applicationInfo.nativeLibraryDir
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Cannot find the native JNI libraries.")
            }

        }

        // Without extracted native libs they are loaded from inside the split APK
        val apkUnpackNeeded = !isExtractNativeLibs(context)

        if (apkUnpackNeeded) {
            // The ABI split APK is used when there is one, otherwise the base APK.
            val librarySearchPath = getSplitUserPath(context) ?: context.applicationInfo.sourceDir
            // Example: ABI arm64-v8a and a split APK at /x/split_arm64_v8a.apk give
            // /x/split_arm64_v8a.apk!/lib/arm64-v8a/ once the slash below is added.
            path = librarySearchPath + "!/lib/" + cpuABI
        }

        path += "/"

        Timber.e("getUserNativeLibPath: $path")

        return path
    }

    /**
     * On API 21 and above this is the first and most preferred supported ABI; below it, the legacy
     * CPU_ABI.
     */
    private val cpuABI: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Build.SUPPORTED_ABIS[0]
        } else {
            Build.CPU_ABI
        }

    /**
     * From API 23 the manifest flag decides. Older releases and a null context count as extracted,
     * so the in-APK path is not used.
     */
    private fun isExtractNativeLibs(context: Context?): Boolean {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flag = context.applicationInfo.flags
            return flag and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS != 0
        }
        Timber.e("context is null")
        return true
    }

    /**
     * Returns the first split APK whose path contains the ABI with hyphens turned into
     * underscores, such as arm64_v8a. It returns null without a context, below API 21, without
     * splits or when no split matches.
     */
    private fun getSplitUserPath(context: Context?): String? {
        if (context == null) {
            Timber.e("context is null")
            return null
        }

        val info = context.applicationInfo
        var apkPath: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (info.splitSourceDirs == null) {
                Timber.e("info.splitSourceDirs is null")
                return apkPath
            }

            val abiName = cpuABI.replace("-", "_")
            val sourceList = info.splitSourceDirs
            var count = sourceList!!.size
            var index = 0
            while (index < count) {
                val path = sourceList[index]
                if (path.contains(abiName)) {
                    return path
                }
                ++index
            }
        }

        return apkPath
    }

    /**
     * Builds a verification info with data flag 0 and a fixed verification string when a server
     * value is given, and null otherwise.
     */
    private fun getServerInfo(vcasDRMServer: String?): VOOSMPVerificationInfo? {

        return if (vcasDRMServer.isNullOrEmpty() == false) {
            val serverInfo = VOOSMPVerificationInfo()
            serverInfo.setDataFlag(0)
            serverInfo.setVerificationString("$")
            serverInfo
        } else {
            Timber.e("vcasDRMServer is missing!!!")
            null
        }
    }

    /**
     * Creates and configures the player once per lifetime. A second call with a player present
     * only pushes the new view, which the surface subscription binds.
     */
    override fun setup(context: Context, view: voSurfaceView) {
        if (isInitialized()) {
            surfaceView.onNext(view)
            return
        }
        this.context = context

        // The view is pushed before the player exists. setupSubscriptions then subscribes after
        // voPlayer is assigned, and the replayed view reaches the new player through setView.
        surfaceView.onNext(view)
        voPlayer = VOCommonPlayerImpl()

        setupSubscriptions()

        val playerType = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER
        val initParam = VOOSMPInitParam()
        initParam.context = context
        initParam.libraryPath = getUserNativeLibPath(context)
        // The init result is only checked at the end, after all configuration; a failure there
        // goes to onError, which destroys the player again.
        var nRet = voPlayer!!.init(playerType, initParam)

        // The license path comes from Util.getUserPath, not from this class's getUserPath.
        val licensePath = Util.getUserPath(context) + "/"
        voPlayer?.setLicenseFilePath(licensePath)


        // Also set again at OPEN_FINISHED for every opened stream.
        voPlayer?.setSegmentDownloadRetryCount(3)

        // On TV both buffering times are set to 1000 before any stream is opened.
        if (Util.isTV()) {
            voPlayer?.setInitialBufferingTime(1000)
            voPlayer?.setPlaybackBufferingTime(1000)
        }

        val providerParams = PrefManager.getInstance(context).providerParams

        // DRM is configured only when the provider params carry a server. The let yields the
        // player's return code, or null when no server is set, which the check below logs.
        var setSrcRet =
                providerParams?.drmServer?.let { drmServer ->

                    Timber.e("DRM IS ON");
                    voPlayer?.setDRMLibrary(libName, apiName);

                    val drmFilePath = getUserPath(context);

                    voPlayer?.setDRMFilePath(drmFilePath);


                    // Construct verification info.
                    val voDrmVerInfo = VOOSMPVerificationInfo();
                    // The server value goes in as the verification string, with the request-string
                    // flag as data flag.
                    val commonEnable = VOOSMPType.VO_OSMP_SRC_VERIFICATION_FLAG.VO_OSMP_SRC_VERIFICATION_REQUEST_STRING.value;
                    voDrmVerInfo.setDataFlag(commonEnable);
                    voDrmVerInfo.setVerificationString(drmServer);

                    // Set DRM verification info.
                    voPlayer?.setDRMVerificationInfo(voDrmVerInfo);
                }

        if (setSrcRet == null) {
            Timber.e("DRM IS NOT ON ");
        }
        val str = voPlayer!!.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK);
        Timber.e("VERSION = $str, nRet after init: ${nRet.name}")

        // The overlay is enabled only when the preference allows it and starts with the current
        // displayType.
        if (PrefManager.getInstance(context).showVideoAnalytics()) {
            (voPlayer as? VOCommonPlayerAnalytics)?.enableAnalyticsDisplay(5)
            (voPlayer as? VOCommonPlayerAnalytics)?.setAnalyticsDisplayType(displayType)

            Observable.interval(5, 5, TimeUnit.SECONDS)
                    .subscribe {

                    }
                    .addTo(compositeDisposable)
        }

        // Fresh statistics for each new player. chunkDownloaded and the paused reporter fill them,
        // and getStreamStatus reports them.
        segmentStatisticsAudio = SegmentStatistics()
        segmentStatisticsVideo = SegmentStatistics()

        val display = view
        voPlayer?.setView(display)
        // From here on, player callbacks arrive in onVOEvent.
        voPlayer?.setOnEventListener(this)
        if (Util.isTV()) {
            voPlayer?.setInitialBitrate(TV_INITIAL_BITRATE)
        }
        // After a successful init, any access stored by startPlayback is opened right away;
        // otherwise the player waits for the next startPlayback.
        if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("MediaPlayer is created.")
            streamAccess?.let {
                open(it)
            }

        } else {
            onError(nRet.toString(), null, null, null)
        }

    }

    /**
     * Unpacks the access into url, auth header and start progress.
     */
    override fun open(streamingAccess: StreamingAccess): Completable {
        return open(
                streamingAccess.url,
                streamingAccess.authHeader,
                streamingAccess.progress
        )
    }

    /**
     * Prepares and starts an asynchronous open of url and returns the Completable also published
     * on playerCompletable. The actual result arrives later as OPEN_FINISHED in onVOEvent, and
     * failures reach the Completable through onError.
     */
    override fun open(url: String, authHeader: String, progress: Int): Completable {
        Timber.e("open with url = $url, authHeader= $authHeader")
        pausedSegmentFaker?.dispose()
        updateUiDisposable?.dispose()
        // The window values are sent once and then cleared, so they apply only to this open.
        voPlayer?.setHTTPHeader("X-Stream-Start", xStreamStart)
        voPlayer?.setHTTPHeader("X-Stream-End", xStreamEnd)
        xStreamStart = null
        xStreamEnd = null
        // A new stream starts without rollover; the offset and the old infinite-playlist listeners
        // are reset together.
        infinitePlaylistStartOffset.onNext(0L)
        infinitePlaylistUpdateContentDisposable?.dispose()
        infinitePlaylistDisposable?.dispose()
        // For each distinct (window start, ended program) pair, the listener waits for the next
        // content on the same channel, moves the header window to it, and grows the seek offset by
        // the part of the ended program that was not played.
        infinitePlaylistDisposable = updateContentForInfinitePlaylist
                .distinctUntilChanged()
                .subscribe { (position, content) ->
                    infinitePlaylistUpdateContentDisposable?.dispose()
                    // skip(1) drops the value replayed at subscription, so only a content change
                    // that happens later is taken.
                    infinitePlaylistUpdateContentDisposable = streamingManager.streamContentSubject
                            .skip(1)
                            .filter { it.channelData?.id == content.channel.id }
                            .subscribe({
                                if (it is StreamingContentTypeTv) {

                                    val start = it.program?.startDate
                                    val end = Date().apply {
                                        // The window ends one hour after the new program's end, or
                                        // at the current time when no end is known.
                                        time = it.program?.endDate?.time?.plus(3600000) ?: Date().time
                                    }
                                    xStreamStart = start?.getServerDateFormat()
                                    xStreamEnd = end.getServerDateFormat()

                                    Timber.e("updateContentPlaylist, nextContent name = ${it.program?.name}, infinitePlaylistStartOffset = ${infinitePlaylistStartOffset.value}, xStreamStart= $xStreamStart, xStreamEnd = $xStreamEnd")
                                    voPlayer?.setHTTPHeader("X-Stream-Start", xStreamStart)
                                    voPlayer?.setHTTPHeader("X-Stream-End", xStreamEnd)

                                    xStreamStart = null
                                    xStreamEnd = null
                                }
                            }, { Timber.e(it) })
                    Timber.e("playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)")
                    playCompletedEvent.onNext(StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)

                    // Offset grows by the program duration minus the seconds already past its
                    // start. Example: duration 3600 and a window start 120 s after the program
                    // start gives 120000 ms, so the offset grows by 3480. A window start before
                    // the program start counts as 0.
                    val programDuration = content.program?.duration ?: 0
                    var timeDiff = position.millis - content.program?.startDate.toDateTime().millis
                    if (timeDiff < 0) {
                        timeDiff = 0
                    }
                    infinitePlaylistStartOffset.onNext(infinitePlaylistStartOffset.value
                            ?.plus(programDuration)?.minus(timeDiff / 1000) ?: 0L)
                }

        // Schedules the next token refresh from the expiry of this stream's token; a header
        // without an expiry schedules nothing.
        refreshTokenAuth(JWT(authHeader.replace("Bearer ", "")))
        val completable = Completable.create {
            completableEmitter = it
        }
        assetSelection.playerAssets?.onNext(Resource.loading())
        playerCompletable.onNext(completable)

        if (voPlayer == null) {
            completableEmitter?.onError(Throwable("voPlayer == null"))
        }
        // The elvis binds before the comparison, so a missing player compares as MAX. The
        // comparison uses enum order: anything already opening or further along is stopped and
        // closed before the new open.
        if (voPlayer?.getPlayerState() ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_MAX >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING) {
            voPlayer?.stop()
            voPlayer?.close()
            skipTimerUpdate = true
        }

        // Kept until OPEN_FINISHED, where a value above -1 triggers the initial seek.
        openingProgress = progress
        Timber.e("openingProgress = $openingProgress")
        voPlayer?.setHTTPHeader("Authorization", authHeader)
        // Cleared so handleTimerUpdate holds back until the new stream renders.
        isVideoRendering.onNext(false)
        isAudioRendering.onNext(false)
        lastActionDate = DateTime.now()

        if (Util.isTV()) {
            voPlayer?.setHTTPHeader(ALTERNATE_AUDIO_HEADER, "false")
        }
        voPlayer?.setHTTPHeader(DEVICE_TYPE_HEADER, if (Util.isTV()) DEVICE_TYPE_FIRE_TV else DEVICE_TYPE_MOBILE)

        Timber.e("isBufferingObservable.onNext(true)")
        // Buffering stays true until a stop-buffer event, stop or onError.
        isBufferingObservable.onNext(true)
        // The asynchronous flag makes open return at once; only setup problems show up in its
        // return code here.
        val openFlag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC
        val nResult = voPlayer?.open(url, openFlag, VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, VOOSMPOpenParam().also {
            it.setDrmLicenseManager(null)
            // The video and audio decoder flags are combined with a bitwise or.
            it.decoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.value or
                    VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.value
        })
        // An immediate failure tears the player down through onError, the same as a failure event.
        if (nResult != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("voPlayer open error = $nResult")
            onError(nResult.toString(), null, null, null)
        } else {
            Timber.e("MediaPlayer is Opened (Async Open).")
        }
        //Set Aspect Ratio
        voPlayer?.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO)
        voPlayer?.enableLiveStreamingDVRPosition(false)
        return completable
    }

    /**
     * A suspended player is revived only through the surface: re-registering the callback makes
     * surfaceCreated call couldBeResumed.
     */
    override fun resumePlayer() {
        Timber.e("resumePlayer")
        if (voPlayer?.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
            Timber.e("resumePlayer, surfaceView allCallback")
            surfaceView.value?.holder?.let { holder ->
                holder.addCallback(this)
                holder.setFormat(PixelFormat.RGBA_8888)
            }
        }
    }

    override fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect) {
        voPlayer?.setZoomMode(mode, rect)
    }

    /**
     * Handles any player failure: it logs with the last action time, fails the current
     * Completable, clears buffering, and stops, closes, destroys and nulls the player. The next
     * startPlayback therefore creates a new player through setup. Always returns true.
     */
    private fun onError(errorMsg: String,
                        eventId: VO_OSMP_CB_EVENT_ID?,
                        code: Int?,
                        subCode: Int?): Boolean {
        // The last action time is written in UTC, ISO style with milliseconds and a Z suffix.
        val track = lastActionDate
                .toDateTime(DateTimeZone.UTC)
                .toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        val log = "[PlayerError] message=$errorMsg" +
                "[${eventId?.name}], lastAction=$track, code=$code, subCode=$subCode"

        val proxy = UtilService.LogMessageProxyObject(
                DateTime.now(),
                0,
                log)
        streamingManager.sendErrorLog(proxy)
        completableEmitter?.onError(Throwable(errorMsg))
        isBufferingObservable.onNext(false)
        voPlayer?.let {
            val state = it.getPlayerState()
            state?.let { state ->
                if (state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
                        || state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
                    it.stop()
                }
                if (state.value >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING.value || state.value <= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED.value) {
                    it.close()
                }
            }
        }
        // With voPlayer null, isInitialized turns false and later player calls become no-ops.
        if (voPlayer != null) {
            voPlayer?.destroy()
            voPlayer = null
        }
        return true
    }

    private var segmentStatisticsAudio: SegmentStatistics? = null
    private var segmentStatisticsVideo: SegmentStatistics? = null
    /**
     * Central dispatch for player events. Failure events choose a localized message and go to
     * onError, which needs context set because of the !!. Playback events update the subjects.
     * Only adaptive-streaming info returns the result of its handler; every other event returns
     * ERR_NONE.
     */
    override fun onVOEvent(nID: VO_OSMP_CB_EVENT_ID,
                           nParam1: Int,
                           nParam2: Int,
                           pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE {
        when (nID) {
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR -> {
                val errorString = context?.resources?.getString(R.string.streaming_error_unknown)!!
                onError(errorString, nID, nParam1, nParam2)

            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_OUTPUT_CONTROL_CAPTURE_SOFTWARE_RUNNING -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_screencapture)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_TIMEOUT -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_timeout_unknown)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_server)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_timeout_unknown)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_format_unsupported)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED -> {
                val errorString = context?.resources?.getString(R.string.streaming_error_unknown)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL, VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE -> {
                // When nParam1 is 47 the rooted-device message is shown. Any other code is
                // appended to the rights message, so 12 gives "<message> [12]".
                if (nParam1 == 47) {
                    val errorString =
                            context?.resources?.getString(R.string.streaming_error_rooted_device)!!
                    onError(errorString, nID, nParam1, nParam2)
                } else {
                    val errorString = context?.resources?.getString(R.string.streaming_error_digital_rights)
                            ?.let { "$it [$nParam1]" }!!
                    onError(errorString, nID, nParam1, nParam2)
                }
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_external_device)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL -> {
                val errorString =
                        context?.resources?.getString(R.string.streaming_error_invalid_license)!!
                onError(errorString, nID, nParam1, nParam2)
            }
            // Known ratios map to their values (2331 gives 7/3), any other value to 16/9.
            // Letterbox zoom is then applied with no rectangle.
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_ASPECT_RATIO -> {
                aspectRatio = when (VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1)) {
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_11 -> 1.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169 -> 16.0 / 9.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43 -> 4.0 / 3.0
                    VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_2331 -> 7.0 / 3.0
                    else -> 16.0 / 9.0
                }

                val returnCode = voPlayer?.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null)
                Timber.e("zoom mode set returnCode = $returnCode")
                Timber.e("aspectRatio changed = $nParam1")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAYSTATE_CHANGED -> {
                // Falls back to UNINITIALIZED when no player is present, which also ends
                // isPlaying.
                playerState.onNext(voPlayer?.getPlayerState()?.value
                        ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED.value)
                // Track lists are read only while playing or paused, the same states
                // processPlayerAssets itself requires.
                if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING.value
                        || playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED.value) {
                    processPlayerAssets()
                }
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED -> {
                // nParam1 carries the open result; anything other than ERR_NONE goes to onError.
                if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.value) {

                    voPlayer?.setSegmentDownloadRetryCount(3)
                    this.updateUiDisposable?.dispose()
                    // Polls once per second. A duration of 0 marks a live stream, where duration
                    // and position are taken from the TV program. Example: a 3600 s program that
                    // started five minutes before the UTC position gives duration 3600000 and
                    // position 300000.
                    this.updateUiDisposable = Observable
                            .interval(1000, TimeUnit.MILLISECONDS)
                            .subscribe({
                                if (voPlayer?.getDuration() == 0L) {
                                    val streamContent =
                                            streamingManager.streamContentSubject.value as? StreamingContentTypeTv
                                    val duration = ((streamContent?.program?.duration
                                            ?: 0) * 1000).toLong()
                                    val posUtc = if (streamContent == null) {
                                        0L
                                    } else {
                                        voPlayer?.getUTCPosition()?.minus(streamContent.program?.startDate?.time ?: 0) ?: 0L
                                    }
                                    tDuration.onNext(duration)
                                    tPosition.onNext(posUtc)
                                } else {
                                    tDuration.onNext(voPlayer?.getDuration() ?: 0)
                                    tPosition.onNext(voPlayer?.getPosition() ?: 0)
                                }
                                tPositionUTC.onNext(voPlayer?.getUTCPosition() ?: 0)
                                tMinPosition.onNext(voPlayer?.getMinPosition() ?: 0)
                                tMaxPosition.onNext(voPlayer?.getMaxPosition() ?: 0)
                            }, { t -> Timber.e(t.localizedMessage) })

                    // The seek happens before start, so playback begins at the requested second.
                    if (openingProgress > -1) {
                        Timber.e("openingProgress set to ${openingProgress * 1000L}")
                        voPlayer?.setPosition(openingProgress * 1000L)
                    }
                    val returnCode = voPlayer?.start()
                    // Non-TV content starts the timer now; TV content waits for
                    // VIDEO_RENDER_START.
                    if (currentStreamContent !is StreamingContentTypeTv) {
                        startTimer()
                    }
                    if (returnCode != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {

                        val errorString = context?.resources?.getString(R.string.streaming_error_unknown)!!
                        onError(errorString, null, null, null)
                    }
                } else {
                    val errorString = context?.resources?.getString(R.string.streaming_error_unknown)!!
                    onError(errorString, null, null, null)
                }
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE -> {
                Timber.e("VO_OSMP_CB_PLAY_COMPLETE")
                playCompletedEvent.onNext(StreamCompletedEvent.PLAYER_HAS_STREAM_COMPLETED_EVENT)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED -> {
                Timber.e("VO_OSMP_CB_VIDEO_SIZE_CHANGED width=$nParam1, height=$nParam2")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER -> {
                Timber.e("isBufferingObservable.onNext(true)")
                isBufferingObservable.onNext(true)
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER -> {
                Timber.e("isBufferingObservable.onNext(false)")
                isBufferingObservable.onNext(false)
            }
            // The sub-event sits in nParam1, and the handler's return code is passed back to the
            // player.
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO -> {
                var ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
                val nEventId = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1)
                when (nEventId) {
                    VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK -> {
                        ret = printPlaylistInfo(pObj)
                    }
                    VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_BEGINDOWNLOAD -> {
                        ret = chunkBeginDownload(pObj)
                    }
                    VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK -> {
                        ret = chunkDownloaded(pObj)
                    }
                    else -> {
                    }
                }
                return ret
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SUBTITLE_INFO -> {
                Timber.e("VO_OSMP_CB_SUBTITLE_INFO")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START -> {
                Timber.e("VO_OSMP_CB_VIDEO_RENDER_START")
                isVideoRendering.onNext(true)
                // The already-true flag is replayed, delayed 1.5 s, and taken once to mark audio
                // as rendering. A separate audio start is never waited for.
                isVideoRendering
                        .delay(1500, TimeUnit.MILLISECONDS)
                        .take(1)
                        .subscribe {
                            isAudioRendering.onNext(true)
                        }
                // TV content starts the seekbar timer only once video renders.
                if (currentStreamContent is StreamingContentTypeTv) {
                    startTimer()
                }
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_START -> {
                Timber.e("VO_OSMP_CB_AUDIO_RENDER_START")
            }

            VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_FAIL -> {
                Timber.e("VO_OSMP_CB_AUDIO_RENDER_FAIL")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_PROVISION_FINISH -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_PROVISION_FINISH")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_WARNING -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_WARNING")
            }
            VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_UNIQUE_IDENTIFIER_READY -> {
                Timber.e("VO_OSMP_SRC_CB_DRM_UNIQUE_IDENTIFIER_READY")
            }
            else -> {
            }
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Synchronous events are acknowledged without handling.
     */
    override fun onVOSyncEvent(eventId: VO_OSMP_CB_SYNC_EVENT_ID,
                               nParam1: Int,
                               nParam2: Int,
                               pObj: Any): VOOSMPType.VO_OSMP_RETURN_CODE {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Timber.e("surfaceCreated")
        // A suspended player is resumed in place. Only otherwise is a player set up and the stored
        // access opened; a player that setup creates opens it itself.
        if (!couldBeResumed(surfaceView.value!!)) {
            context?.let {
                surfaceCreated = true
                // Read before setup, which would make it true. Only a player that already existed
                // needs the stored access opened here.
                val initialized = isInitialized()
                setup(it, surfaceView.value!!)
                if (initialized) streamAccess?.let { access ->
                    open(access)
                }
            }
        }
    }

    /**
     * True between a surfaceCreated that did not resume and surfaceDestroyed. startPlayback calls
     * setup directly only while it is true.
     */
    private var surfaceCreated = false

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Timber.e("surfaceChanged")
        setSurfaceChangeFinished()
    }

    /**
     * Only unbinds the view; the player and the stream stay alive until stop or suspend.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Timber.e("surfaceDestroyed")
        surfaceCreated = false
        voPlayer?.setView(null)
    }

    /**
     * Builds the track lists from the player and publishes them as one success. Nothing is
     * published unless the player is playing or paused. Each entry records whether it is playing
     * and whether it is selected.
     */
    override fun processPlayerAssets() {
        if (voPlayer?.getPlayerState() != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
                && voPlayer?.getPlayerState() != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {

            return
        }
        val videos = mutableListOf<Video>()
        // Index -1 is the "no video" entry and always comes first in the video list.
        val videoDisabled = Video(
                -1,
                voPlayer?.getPlayingAsset()?.getVideoIndex() == -1,
                voPlayer?.getCurrentSelection()?.getVideoIndex() == -1
        )
        videos.add(videoDisabled)

        voPlayer?.let { voPlayerCopy ->
            for (i in 0 until voPlayerCopy.getVideoCount()) {
                val video = Video(
                        i,
                        voPlayer?.getPlayingAsset()?.getVideoIndex() == i,
                        voPlayer?.getCurrentSelection()?.getVideoIndex() == i
                )
                val propertyList: VOCommonPlayerAssetSelection.VOOSMPAssetProperty? = voPlayer?.getVideoProperty(i)
                // The video property list is used with !!, while the audio one below is
                // null-checked.
                val propertySize = propertyList!!.getPropertyCount()
                for (j in 0 until propertySize) {
                    val key = propertyList.getKey(j)
                    key?.let {
                        // Only these keys are copied; other keys are ignored, and each value is
                        // cast to String.
                        when (key) {
                            "codec" -> video.codec = propertyList.getValue(j) as String
                            "bitrate" -> video.bitrate = propertyList.getValue(j) as String
                            "height" -> video.height = propertyList.getValue(j) as String
                            "width" -> video.width = propertyList.getValue(j) as String
                        }
                    }
                }
                videos.add(video)
            }
        }

        // Audio gets no disabled entry, so the list is empty when the stream has no audio tracks.
        val audios = mutableListOf<Audio>()
        voPlayer?.let { voPlayerCopy ->
            for (i in 0 until voPlayerCopy.getAudioCount()) {

                val audio = Audio(
                        i,
                        voPlayer?.getPlayingAsset()?.getAudioIndex() == i,
                        voPlayer?.getCurrentSelection()?.getAudioIndex() == i
                )
                val propertyList: VOCommonPlayerAssetSelection.VOOSMPAssetProperty? = voPlayer?.getAudioProperty(i)
                if (propertyList != null) {
                    val propertySize = propertyList.getPropertyCount()
                    for (j in 0 until propertySize) {
                        val key = propertyList.getKey(j)
                        key?.let {
                            when (key) {
                                "codec" -> audio.codec = propertyList.getValue(j) as String
                                "language" -> audio.language = propertyList.getValue(j) as String
                                "description" -> audio.description = propertyList.getValue(j) as String
                                "channelcount" -> audio.channelCount = propertyList.getValue(j) as String
                                "bitrate" -> audio.bitrate = propertyList.getValue(j) as String
                            }
                        }
                    }
                }
                audios.add(audio)
            }
        }

        val subtitles = mutableListOf<Subtitle>()
        voPlayer?.let { voPlayerCopy ->
            val subtitleCount = voPlayerCopy.getSubtitleCount()
            // The "disabled" subtitle entry at index -1 is added only when at least one subtitle
            // exists.
            if (subtitleCount > 0) {
                val subtitleDisabled = Subtitle(
                        -1,
                        voPlayer?.getPlayingAsset()?.getSubtitleIndex() == -1,
                        voPlayer?.getCurrentSelection()?.getSubtitleIndex() == -1,
                        context?.getString(R.string.inactive) ?: "Subtitles disabled",
                        "",
                        "",
                        "",
                        ""
                )
                subtitles.add(subtitleDisabled)
            }
            for (i in 0 until subtitleCount) {
                val subtitle = Subtitle(
                        i,
                        voPlayer?.getPlayingAsset()?.getSubtitleIndex() == i,
                        voPlayer?.getCurrentSelection()?.getSubtitleIndex() == i
                )
                val propertyList: VOCommonPlayerAssetSelection.VOOSMPAssetProperty? = voPlayer?.getSubtitleProperty(i)
                val propertySize = propertyList!!.getPropertyCount()
                for (j in 0 until propertySize) {
                    val key = propertyList.getKey(j)
                    key?.let {
                        when (key) {
                            "codec" -> subtitle.codec = propertyList.getValue(j) as String
                            "description" -> subtitle.description = propertyList.getValue(j) as String
                            "language" -> subtitle.language = propertyList.getValue(j) as String
                            "type" -> subtitle.type = propertyList.getValue(j) as String
                            "audioPurposeValue" -> subtitle.audioPurposeValue = propertyList.getValue(j) as String
                        }
                    }
                }
                subtitles.add(subtitle)
            }

        }
        playerAssets.onNext(Resource.success(Triple(videos, audios, subtitles)))

    }

    /**
     * Returns the bitrate of the video track now playing, parsed after removing " bps". Example:
     * "2500000 bps" gives 2500000. An unparsable value or no playing track gives 0.
     */
    private fun getCurrentBandwidthForStatus(): Int {
        var bandwidth = 0
        voPlayer?.let { voPlayerCopy ->
            for (i in 0 until voPlayerCopy.getVideoCount()) {

                if (voPlayer?.getPlayingAsset()?.getVideoIndex() == i) {
                    val video = Video(
                            i,
                            voPlayer?.getPlayingAsset()?.getVideoIndex() == i,
                            voPlayer?.getCurrentSelection()?.getVideoIndex() == i
                    )
                    val propertyList: VOCommonPlayerAssetSelection.VOOSMPAssetProperty? = voPlayer?.getVideoProperty(i)
                    if (propertyList != null) {
                        val propertySize = propertyList.getPropertyCount()

                        for (j in 0 until propertySize) {
                            val key = propertyList.getKey(j)
                            when (key) {
                                "bitrate" -> video.bitrate = propertyList.getValue(j) as String
                            }
                        }
                    }
                    bandwidth = video.bitrate.replace(" bps", "").toIntOrNull() ?: 0
                }
            }
        }
        return bandwidth
    }

    override fun selectVideo(index: Int) {
        voPlayer?.selectVideo(index)
    }

    override fun selectAudio(index: Int) {
        voPlayer?.selectAudio(index)
    }

    /**
     * Index -1 also turns subtitles off; any other index turns them on.
     */
    override fun selectSubtitle(index: Int) {
        voPlayer?.selectSubtitle(index)
        voPlayer?.enableSubtitle(index != -1)
    }

    override fun clearSelection() {
        voPlayer?.clearSelection()
    }

    /**
     * Selections made through the select methods take effect only once committed.
     */
    override fun commitSelection() {
        Timber.e("commitSelection")
        voPlayer?.commitSelection()
    }


    private fun chunkBeginDownload(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Records a finished chunk in the audio statistics when its root URL contains "audio",
     * otherwise in the video statistics. The size is multiplied by 8, and the time is at least the
     * segment's own duration.
     */
    private fun chunkDownloaded(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE {
        (pObj as? VOOSMPChunkInfo)?.let {
            val currentSegmentStatistics = if (it.getRootURL()?.contains("audio") == true) {
                segmentStatisticsAudio
            } else {
                segmentStatisticsVideo
            }
            // A zero time scale is skipped, so the division never fails.
            if (it.getTimeScale() != 0L) {
                // Integer division truncates to whole seconds first. Example: duration 135000 at
                // time scale 90000 gives 1, so 1000 ms.
                val segmentDuration = ((it.getDuration() / it.getTimeScale())) * 1000
                currentSegmentStatistics?.segmentReceived(
                        url = it.getURL(),
                        size = (it.getDownloadSize() * 8).toInt(),
                        timeInMillis = max(it.getDownloadTime(), segmentDuration).toInt()
                )
            }
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * Every lastSegmentDuration seconds both statistics get an entry with size and time 0 while
     * playback is paused. The caller must dispose the previous one, as pause does.
     */
    fun createSegmentFaker() {
        pausedSegmentFaker = Observable.interval(lastSegmentDuration, TimeUnit.SECONDS)
                .subscribe {
                    segmentStatisticsAudio?.segmentReceived(
                            url = "test",
                            size = 0,
                            timeInMillis = 0
                    )
                    segmentStatisticsVideo?.segmentReceived(
                            url = "test",
                            size = 0,
                            timeInMillis = 0
                    )
                }
    }

    /**
     * Reports success to the player for the playlist-download event; pObj must carry data because
     * of the !!.
     */
    private fun printPlaylistInfo(pObj: Any?): VOOSMPType.VO_OSMP_RETURN_CODE {
        val pParam = pObj as? VOOSMPPlaylistData
        val playlistData = Base64.decode(pParam?.getData(), Base64.DEFAULT)
        val content = String(pParam?.getData()!!, StandardCharsets.UTF_8)
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
    }

    /**
     * A disposed CompositeDisposable disposes anything added later, so setupSubscriptions after
     * this leaves nothing running. cleanup uses clear() to keep it usable.
     */
    fun dispose() {
        updateUiDisposable?.dispose()
        compositeDisposable.dispose()
    }

    /**
     * Mirrors whether startTimer's interval is active; stopTimer resets it.
     */
    var isTimerRunning = false
    /**
     * Runs on each timer tick. It rebuilds the seekbar, publishes the duration, and for live TV
     * detects the end of the program. The argument is only the tick count and is not used.
     */
    private fun handleTimerUpdate(temp: Long) {
        val player = voPlayer as? VOCommonPlayerStatus
                ?: return

        val isRadio = streamingManager.streamContentSubject.value is StreamingContentTypeRadio
        // The && binds tighter than ||: non-radio content is skipped while video tracks exist
        // without video rendering, audio tracks exist without audio rendering, or buffering is on.
        if (!isRadio
                && ((voPlayer?.getVideoCount() ?: 0) > 0
                && isVideoRendering.value == false
                || ((voPlayer?.getAudioCount() ?: 0) > 0)
                && isAudioRendering.value == false
                || ((isBufferingObservable as? BehaviorSubject<Boolean>)?.value == true))) {

            Timber.e("handleTimerUpdate, videoCount = ${voPlayer?.getVideoCount()}, isVideoRendering = ${isVideoRendering.value}" +
                    ", audioCount = ${voPlayer?.getAudioCount()}, isAudioRendering = ${isAudioRendering.value}, buffering = ${
                        (isBufferingObservable as? BehaviorSubject<Boolean>)?.value == true
                    }")
            return
        }
        val newSeekbar: StreamingSeekbar
        val isRecordingPlayback = streamingManager.streamContentSubject.value is StreamingContentTypeRecording
        // Live content anchors the seekbar on the UTC position. Example: UTC 12:00:00, position
        // 600000, min 0 and max 900000 give min 11:50:00 and max 12:05:00, with the buffered date
        // after the UTC position.
        if (!isRecordingPlayback && player.getUTCPosition() > 0) {
            val posUtc = DateTime(player.getUTCPosition())

            val min = posUtc.minus(player.getPosition()).plus(player.getMinPosition())
            val max = posUtc.minus(player.getPosition()).plus(player.getMaxPosition())
            val position = posUtc
            val buffered = posUtc.plus(player.getValidBufferDuration())
            newSeekbar = StreamingSeekbar(min, max, position, buffered)
        } else {
            // Recordings, or streams without a UTC position, count from the epoch, so the dates
            // serve only as durations.
            val min = DateTime(0)
            val max = min.plus(player.getMaxPosition())
            val position = min.plus(player.getPosition())
            val buffered = position.plus(player.getValidBufferDuration())
            newSeekbar = StreamingSeekbar(min, max, position, buffered)
        }
        val maxSecond =  newSeekbar.maxDate.secondOfDay
        val isAfter = newSeekbar.maxDate.isAfter(streamingManager.streamContentSubject.value?.startDateForSeekbar?.millis ?: 0)
        val isSameSecond = streamingManager.streamContentSubject.value?.startDateForSeekbar?.secondOfDay == maxSecond
        // The seekbar is published only when its max lies after the content's seekbar start and
        // not in the same second of day. Example: start 10:00:00 and max 10:00:00.4 is skipped.
        if (isAfter && !isSameSecond) {
            streamingSeekbar.onNext(newSeekbar)
        }
        tDuration.onNext(player.getDuration())
        (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.let { tvContent ->
            val timeDiffDurationInSeconds = Duration
                    .millis(player.getUTCPosition() - (tvContent.program?.endDate?.time
                            ?: 0))
                    .standardSeconds
            // standardSeconds truncates, so only positions 1 to 10 full seconds past the program
            // end trigger. Repeated identical pairs from later ticks are dropped by
            // distinctUntilChanged in open.
            if (timeDiffDurationInSeconds in 1..10) {
                Timber.e("updateContentForInfinitePlaylist, timeDiffDurationInSeconds = $timeDiffDurationInSeconds, content = ${tvContent.program?.name}")
                val posDate = DateTime(player.getUTCPosition())
                        .minus(player.getPosition())
                        .plus(player.getMinPosition())

                updateContentForInfinitePlaylist.onNext(posDate to tvContent)
            }
        }
    }

    /**
     * Both overloads format the moment in UTC, date and time joined by dots with a fixed suffix;
     * they are used for the X-Stream headers.
     */
    fun Date.getServerDateFormat(): String {
        val str = DateTime().withMillis(time).toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $str")
        return str
    }

    fun DateTime.getServerDateFormat(): String {
        val str = toDateTime(DateTimeZone.UTC).toString("yyyyMMdd.HHmmss.99")
        Timber.e("getServerdateFormat, temp = $str")
        return str
    }

    /**
     * For TV or radio content this returns the program start plus position; for other content, or
     * a missing program, null.
     */
    private fun calculateDate(position: Duration): DateTime? {
        val program = when (val streamContent = streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                streamContent.program
            }
            is StreamingContentTypeRadio -> {
                streamContent.program
            }
            else -> null

        }
        return if (program == null) null
        else {
            DateTime.now().withMillis(program.startDate.time).plus(position)
        }
    }

    /**
     * For TV content this returns how far date lies after program start plus position, but only
     * when the gap exceeds 2 seconds. Example: start 10:00, position 5 min and date 10:06 give 60
     * s; all other cases give zero.
     */
    private fun calculateMinProgressOffset(position: Duration, date: DateTime): Duration {
        return when (val streamContent = streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                val program = streamContent.program ?: return Duration.ZERO
                val startTimeWithPosition = DateTime
                        .now()
                        .withMillis(program.startDate.time + position.millis)
                if (startTimeWithPosition.plusMillis(2000).isBefore(date.millis)) {
                    Duration.millis(date.millis - startTimeWithPosition.millis)
                } else {
                    Duration.ZERO
                }
            }
            else -> Duration.ZERO
        }
    }

    private var refreshTokenDisposable: Disposable? = null
    private var infinitePlaylistUpdateContentDisposable: Disposable? = null
    /**
     * Any earlier refresh is cancelled first. The timer fires 30 s before expiry, or after 500 ms
     * when instantRefresh is set. Example: expiry 12:00:00 at 11:50:00 fires at 11:59:30. Each
     * refresh fetches new access for the current content, updates the Authorization header and
     * schedules the next one from the new token.
     */
    private fun refreshTokenAuth(jwt: JWT, instantRefresh: Boolean = false) {
        refreshTokenDisposable?.dispose()
        Timber.e("refreshTokenAuth")
        val dateTime = jwt.expiresAt?.toDateTime() ?: return
        refreshTokenDisposable = Single
                .timer(
                        if (instantRefresh) 500L else dateTime.minusSeconds(30).millis - DateTime
                                .now().millis,
                        TimeUnit.MILLISECONDS
                )
                .subscribe({
                    currentStreamContent?.accessStream()?.subscribeOn(Schedulers.io())?.subscribe { rawAccess, e ->
                        rawAccess.data?.authHeader?.let { newAuthHeader ->
                            Timber.e("newAuthHeader, Authorization, $newAuthHeader")
                            voPlayer?.setHTTPHeader("Authorization", newAuthHeader)
                            refreshTokenAuth(JWT(newAuthHeader.replace("Bearer ", "")))

                        }
                    }
                }, { it -> Timber.e(it) })
    }

    /**
     * Unlike dispose, clear() keeps the container usable for a later setupSubscriptions. Failure
     * events need a new context after this.
     */
    override fun cleanup() {
        compositeDisposable.clear()
        context = null
    }

    /**
     * First tick after 1000 ms, then every 300 ms. Any earlier timer is disposed, so only one
     * runs.
     */
    private fun startTimer() {
        timerDisposable?.dispose()
        timerDisposable = Observable.interval(1000, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        {
                            handleTimerUpdate(it)
                        },
                        {
                            Timber.e(it)
                        }
                )
        isTimerRunning = true
    }

    fun stopTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
        isTimerRunning = false
    }

    override fun isAssetsEnabled(): Boolean {
        return true
    }

    /**
     * True only when the state is at least OPENED in enum order and the player reports a live
     * stream.
     */
    override fun isLiveStreaming(): Boolean {
        return (voPlayer?.getPlayerState() ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED)
                .compareTo(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED) >= 0 && voPlayer?.isLiveStreaming() ?: false
    }

    override fun isInitialized(): Boolean {
        return voPlayer != null
    }

    /**
     * Builds a status snapshot as JSON. The time code is the UTC position, or for recordings the
     * position counted from the epoch, and it includes the segment statistics, current bandwidth
     * and Wi-Fi data. Link speed is multiplied by 1024 twice, so 72 gives 75497472, and without a
     * context both Wi-Fi values are 0.
     */
    override fun getStreamStatus(): StreamingStatusJson {
        val isRecordingPlayback = streamingManager.streamContentSubject.value is StreamingContentTypeRecording
        val playedUntil = if (!isRecordingPlayback) {
            DateTime(voPlayer?.getUTCPosition() ?: 0)
        } else {
            DateTime(0).plus((voPlayer?.getPosition() ?: 0))
        }

        val status = StreamingStatus(
                timeCode = playedUntil,
                isPaused = voPlayer?.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED,
                statisticsAudio = segmentStatisticsAudio,
                statisticsVideo = segmentStatisticsVideo,
                bandwidth = getCurrentBandwidthForStatus(),
                wifiStats = WifiStatistics(
                        (context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.rssi
                                ?: 0,
                        ((context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.linkSpeed
                                ?: 0) * 1024 * 1024
                )
        )
        return status.toJSON()
    }

}
