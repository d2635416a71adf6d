/*
 * Drives playback on a Google Cast receiver through the session's RemoteMediaClient and
 * republishes the receiver's state as the Rx subjects that the player interface expects.
 * startPlayback builds the stream URL from a Retrofit call. It attaches custom data that
 * identifies the content, plus login details in the load options, and loads the result on the
 * current session. setCastSession must run first so the status callback is registered. On every
 * status update the callback pushes the error, live flag and player state, then restarts a
 * one-second ticker that turns the receiver's approximate position and seekable range into seekbar
 * dates and positions. Metadata updates are mapped back to content descriptors and resolved
 * through StreamingManager into streamContent.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Rect

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.remote.StreamType
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.Triple

import org.joda.time.DateTime
import org.json.JSONObject

import retrofit2.Call

import timber.log.Timber

/**
 * A single injected instance is shared, so the session, subjects and subscriptions set here
 * persist across every caller until stop and cleanup are called.
 */
@Singleton
class ChromeCastPlayer @Inject constructor(
    context: Context,
    streamingManager: StreamingManager,
    apiService: StreamingService
) : BasePlayer(streamingManager), PlayerAssetSelection {

    /**
     * Cast playback exposes no stream status object, so callers always get null.
     */
    override fun getStreamStatus(): StreamingStatusJson? = null
    private var context: Context
    val apiService: StreamingService
    private val TAG = javaClass.simpleName
    /**
     * Inserted between the stored domain and the encoded path of the Retrofit request when
     * startPlayback builds the media URL.
     */
    private val DOMAIN_POSTFIX = "/dri/v2"

    /**
     * playerCompletable is created empty; nothing in this class emits into it.
     */
    override val playerCompletable: BehaviorSubject<Completable> = BehaviorSubject.create()
    /**
     * A BehaviorSubject, so late subscribers get the latest state at once; PlayerError(null) is
     * the "no error" value emitted after successful loads and on PLAYING.
     */
    override val error: Subject<PlayerError> = BehaviorSubject.create()

    /**
     * No track lists are offered for cast playback, which matches isAssetsEnabled returning false.
     */
    override val playerAssets: BehaviorSubject<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>>? = null

    /**
     * Each of these disposables is disposed before it is reassigned, so at most one instance of
     * each subscription is live at a time.
     */
    private var playerStateDisposable: Disposable? = null
    private var intervalDisposable: Disposable? = null
    private var onStatusUpdateDisposable: Disposable? = null
    private var mediaInfoDisposable: Disposable? = null
    /**
     * Holds the content being cast, set by startPlayback or resolved from receiver metadata; the
     * ticker reads its current value to pick the seekbar calculation, and onMetadataUpdated
     * compares incoming ids against it.
     */
    private val streamContent = BehaviorSubject.create<StreamingContentType>()
    /**
     * Fed from every status update and read by isLiveStreaming, which reports false until the
     * first update arrives.
     */
    private val isLiveStreamSubject = BehaviorSubject.create<Boolean>()
    /**
     * A PublishSubject, so descriptors emitted before setCastSession subscribes are dropped rather
     * than replayed.
     */
    private val mediaInfoStreamContent = PublishSubject.create<StreamingManager.MediaStatusContentType>()
    /**
     * Starts at StreamingSeekbar.min and is replaced on every ticker tick while TV, radio or
     * recording content is set.
     */
    override var streamingSeekbar: Subject<StreamingSeekbar> = BehaviorSubject.createDefault(StreamingSeekbar.min)

    /**
     * Assigned only in setCastSession; every remote call goes through safe calls on it, so all
     * commands are silently skipped while it is null.
     */
    private var session: CastSession? = null

    private val compositeDisposable = CompositeDisposable()

    private var mCastContext: CastContext? = null

    /**
     * Registered on the remote client in setCastSession and unregistered in stop; it is the only
     * source of status and metadata from the receiver.
     */
    private val remoteMediaClientCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            // The receiver can put a "message" string in the status custom data; a non-empty one
            // is surfaced as a player error, and anything else clears the error.
            var statusMessage =
                session?.remoteMediaClient?.mediaStatus?.customData?.getString("message")
            Timber.e("onStatusUpdate, statusMessage = $statusMessage")
            if (!statusMessage.isNullOrEmpty()) error.onNext(PlayerError(Throwable(statusMessage)))
            else error.onNext(PlayerError(null))

            // Both values are only pushed when the remote client exists, so the subjects keep
            // their last values after the client goes away.
            session?.remoteMediaClient?.isLiveStream?.let { isLiveStreamSubject.onNext(it) }
            session?.remoteMediaClient?.playerState?.let { playerState.onNext(it) }

            // The server time is captured once per status update and then advanced locally by the
            // ticker, so each status update resynchronises the clock with streamingManager.
            var serverDateTime = streamingManager.serverDateTime
            // Any pending ticker setup from the previous update is dropped, because a fresh one is
            // built below.
            onStatusUpdateDisposable?.dispose()
            onStatusUpdateDisposable = Completable.fromAction {
                session
                    ?.remoteMediaClient
                    ?.let { remoteMediaClient ->
                        intervalDisposable?.dispose()
                        // The first tick fires after 500 ms with index 0, then one tick per
                        // second. Example: with a captured time of 20:00:00, tick 3 arrives about
                        // 3.5 s later and uses 20:00:03.
                        intervalDisposable =
                            Observable.interval(500, 1000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Advance the local server clock by one second on every tick after the first
                                    if (it == 0L || it == null) {
                                    } else {
                                        serverDateTime = serverDateTime.plusSeconds(1)
                                    }

                                    // Exactly one of the three casts below matches a given content
                                    // value; other content types produce no seekbar update.
                                    streamContent.getValue()?.let { streamingContentType ->
                                        (streamingContentType as? StreamingContentTypeTv)?.also { streamingContentTypeTv ->
                                            var startDate = serverDateTime.minus(streamingContentTypeTv.channel.timeshiftDuration * 1000L)
                                            // startTime and endTime come from the program's dates,
                                            // and the branch below relies on them when the
                                            // receiver reports no seekable range.
                                            val startTime = streamingContentTypeTv.program?.startDate.toDateTime()
                                            val endTime = streamingContentTypeTv.program?.endDate.toDateTime()

                                            // The seekbar starts at whichever is later, the
                                            // timeshift window start or the program start.
                                            // Example: with a 3600 s timeshift, server time 20:30
                                            // and a program starting at 20:00, the window start of
                                            // 19:30 loses, so the seekbar starts at 20:00.
                                            startDate = if (startDate.compareTo(startTime) > 0) startDate
                                            else startTime
                                            // When the receiver reports a live seekable end in
                                            // milliseconds, the end date is start plus that span;
                                            // otherwise it falls back to the program end.
                                            val endDate = if (remoteMediaClient.approximateLiveSeekableRangeEnd != 0L)
                                                startDate.plus(remoteMediaClient.approximateLiveSeekableRangeEnd)
                                            else endTime

                                            // The receiver's position in milliseconds is laid over
                                            // the start date, and the buffer date is set to the
                                            // same value because no buffered range is read from
                                            // the receiver.
                                            val position =
                                                startDate.plus(remoteMediaClient.approximateStreamPosition)

                                            val streamingSeekbar = StreamingSeekbar(
                                                minDate = startDate,
                                                maxDate = endDate,
                                                positionDate = position,
                                                bufferDate = position
                                            )

                                            // The qualified name is needed because the local val
                                            // above shadows the property of the same name.
                                            this@ChromeCastPlayer.streamingSeekbar.onNext(
                                                streamingSeekbar
                                            )
                                        }

                                        (streamingContentType as? StreamingContentTypeRadio)?.also { streamingContentTypeRadio ->
                                            tPositionUTC?.onNext(
                                                streamingContentTypeRadio.program?.startDate?.time?.plus(
                                                    remoteMediaClient.approximateStreamPosition
                                                ) ?: 0L
                                            )
                                            // For radio, tPosition carries the raw stream position
                                            // in milliseconds, and tPositionUTC adds it to the
                                            // program start, or emits 0 when there is no program.
                                            tPosition?.onNext(remoteMediaClient.approximateStreamPosition)

                                            // Without a seekable end, the maximum is the program
                                            // duration in seconds times 1000. Example: a duration
                                            // of 3600 gives 3,600,000 ms.
                                            tMaxPosition?.onNext(if (remoteMediaClient.approximateLiveSeekableRangeEnd == 0L) (streamingContentTypeRadio.program?.duration?.times(
                                                1000
                                            )?.toLong()
                                                ?: 0L)
                                            else remoteMediaClient.approximateLiveSeekableRangeEnd)
                                            // The minimum is the negated seekable end, so the
                                            // range spans equally to either side of zero.
                                            tMinPosition?.onNext(-remoteMediaClient.approximateLiveSeekableRangeEnd)

                                            var startDate =
                                                streamingContentTypeRadio.program?.startDate?.toDateTime()
                                                    ?.plusMillis(remoteMediaClient.approximateStreamPosition.toInt())
                                                    ?: DateTime(0)
                                            // startDate is the program start plus the stream
                                            // position, or the epoch when there is no program; min
                                            // and max extend it by the receiver's seekable range
                                            // start and end.
                                            val min =
                                                startDate.minus(remoteMediaClient.approximateLiveSeekableRangeStart)
                                            val max =
                                                startDate.plus(remoteMediaClient.approximateLiveSeekableRangeEnd)

                                            val streamingSeekbar = StreamingSeekbar(
                                                minDate = min,
                                                maxDate = max,
                                                positionDate = startDate,
                                                bufferDate = startDate
                                            )
                                            this@ChromeCastPlayer.streamingSeekbar.onNext(
                                                streamingSeekbar
                                            )
                                        }

                                        (streamingContentType as? StreamingContentTypeRecording)?.also { streamingContentTypeRecording ->
                                            tPositionUTC?.onNext(
                                                streamingContentTypeRecording.recording.startDate.time.plus(
                                                    remoteMediaClient.approximateStreamPosition
                                                )
                                            )
                                            // Recordings report positions relative to their own
                                            // start, so the minimum is fixed at 0 and the maximum
                                            // is the recording duration in seconds converted to
                                            // milliseconds.
                                            tPosition?.onNext(remoteMediaClient.approximateStreamPosition)

                                            tMaxPosition?.onNext(
                                                (streamingContentTypeRecording.recording.duration * 1000).toLong()
                                            )
                                            tMinPosition?.onNext(0L)

                                            // As for radio, the seekbar dates are the recording
                                            // start shifted by the current stream position,
                                            // widened by the receiver's seekable range.
                                            var startDate =
                                                streamingContentTypeRecording.recording.startDate.toDateTime()
                                                    ?.plusMillis(remoteMediaClient.approximateStreamPosition.toInt())
                                                    ?: DateTime(
                                                        0
                                                    )
                                            val min =
                                                startDate.minus(remoteMediaClient.approximateLiveSeekableRangeStart)
                                            val max =
                                                startDate.plus(remoteMediaClient.approximateLiveSeekableRangeEnd)

                                            val streamingSeekbar = StreamingSeekbar(
                                                minDate = min,
                                                maxDate = max,
                                                positionDate = startDate,
                                                bufferDate = startDate
                                            )
                                            this@ChromeCastPlayer.streamingSeekbar.onNext(
                                                streamingSeekbar
                                            )
                                        }
                                    }
                                }
                    }
            }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    // A failure while setting up the ticker is only logged; the previous seekbar
                    // value stays in place.
                    Timber.e(it.localizedMessage)
                })
                .addTo(compositeDisposable)
        }

        override fun onAdBreakStatusUpdated() {}
        // Maps the custom data set by startPlayback, now read back from the receiver, into a
        // content descriptor, so that content changed on the receiver is reflected locally.
        override fun onMetadataUpdated() {
            session?.remoteMediaClient?.mediaInfo?.let {
                // Only "tv" and "pvr" are handled; "radio" and any other type leave the local
                // content unchanged.
                when (it.customData?.get("type")) {
                    "tv" -> {
                        var cid = it.customData?.getInt("cid")
                        // The program id is sent as a number and parsed as an unsigned long; a
                        // non-numeric value gives null and skips the TV descriptor.
                        var pid = it.customData?.getString("pid")?.toULongOrNull()
                        // optBoolean gives false when "fb" is absent, so the fallback path only
                        // runs on an explicit true.
                        var fallback = it.customData?.optBoolean("fb")
                        // The fallback flag is acted on only when the current content is TV, and
                        // it is handed to startFallbackProgramAction instead of emitting a
                        // descriptor.
                        if (fallback == true && streamContent.value is StreamingContentTypeTv) {
                            streamingManager.startFallbackProgramAction(streamContent.value as StreamingContentTypeTv)
                        } else if (cid != null && pid != null) {
                            // The descriptor starts from the receiver's own ids and may be
                            // replaced below from the locally known content.
                            var contentType =
                                StreamingManager.ContentTypeTv(cid, pid, StreamType.None)
                            (streamContent.value as? StreamingContentTypeTv)?.also {
                                var channel: ChannelData? = it.channel
                                var program: ProgramEntry.Epg? = it.program
                                // When the local channel and program match the receiver's ids,
                                // both are walked up their parent chains in step, stopping as soon
                                // as either one has no parent, so the descriptor names the
                                // outermost pair.
                                if (channel?.id == cid && program?.id == pid) {
                                    while (channel?.parentChannel != null && program?.parentProgram != null) {
                                        channel = channel.parentChannel
                                        program = program.parentProgram
                                    }
                                }
                                // This replacement also happens when the ids did not match, as
                                // long as the local content has a program, so the local content's
                                // ids win over the receiver's.
                                if (channel != null && program != null) {
                                    contentType = StreamingManager.ContentTypeTv(
                                        channel.id,
                                        program.id,
                                        StreamType.None
                                    )
                                }
                            }

                            // Repeats of an equal descriptor are dropped by the
                            // distinctUntilChanged in setCastSession, so only real changes reach
                            // StreamingManager.
                            mediaInfoStreamContent.onNext(contentType)
                        }
                    }
                    "pvr" -> {
                        it.customData?.also {
                            // The receiver's job id is turned into a PVR descriptor without
                            // comparing it to the current recording.
                            var jobId = it.getInt("jid")
                            mediaInfoStreamContent.onNext(StreamingManager.ContentTypePVR(jobId))
                        }
                    }
                }
            }
        }

        override fun onPreloadStatusUpdated() {}
        override fun onQueueStatusUpdated() {}
        override fun onSendingRemoteMediaRequest() {}
    }

    /**
     * Starts as PLAYER_STATE_UNKNOWN and is fed by status updates; isPlaying, isContentOpened,
     * isInitialized and the buffering mapping all derive from it.
     */
    private val playerState = BehaviorSubject.createDefault<Int>(MediaStatus.PLAYER_STATE_UNKNOWN)

    override val hideThumbnail = BehaviorSubject.createDefault<Boolean>(false)
    override var isBufferingObservable: Subject<Boolean> = PublishSubject.create()
    override val remoteDeviceName = BehaviorSubject.createDefault<String>("")
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault(16.0 / 9.0)
    override var aspectRatio = 16.0 / 9.0

    /**
     * Emits on every player state update, without removing repeats, and is true only for
     * PLAYER_STATE_PLAYING.
     */
    override var isPlaying = playerState.map {
        Timber.e("isPlaying, playerState = $it, isPlaying == ${it == MediaStatus.PLAYER_STATE_PLAYING}")
        it == MediaStatus.PLAYER_STATE_PLAYING
    }

    /**
     * With the Cast constants, PLAYING, PAUSED, BUFFERING and LOADING count as opened, while
     * UNKNOWN and IDLE do not; repeats are removed.
     */
    override var isContentOpened = playerState.map {
        it >= MediaStatus.PLAYER_STATE_PLAYING
    }.distinctUntilChanged()

    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()

    /**
     * These are BehaviorSubjects so that the position getters below can read their latest value
     * synchronously.
     */
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault(0L)

    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault(0L)

    /**
     * Selection goes to this same object, whose track-selection methods do nothing.
     */
    override val assetSelection: PlayerAssetSelection = this

    /**
     * The constructor parameters are copied into properties that are declared without
     * initializers.
     */
    init {

        this.context = context
        this.apiService = apiService
    }

    /**
     * Must be called with the active session before status, metadata or remote commands can work;
     * calling it again re-subscribes the content and state streams.
     */
    fun setCastSession(session: CastSession) {

        mediaInfoDisposable?.dispose()
        // Descriptors coming from receiver metadata are resolved by StreamingManager, and the
        // resulting content is mirrored into streamContent.
        mediaInfoDisposable = mediaInfoStreamContent.distinctUntilChanged()
            .subscribe { nextContent ->
                this@ChromeCastPlayer.streamingManager.apply {
                    // Skip the already present value and take the content produced by the update below
                    streamContentSubject
                        .skip(if (streamContentSubject.hasValue()) 1 else 0)
                        .take(1)
                        .subscribe { this@ChromeCastPlayer.streamContent.onNext(it) }

                    // The one-shot subscription above is attached before this call, so the content
                    // that updateContent produces is caught and not missed.
                    updateContent(nextContent)
                }
            }

        this.session = session
        // The shared context is stored so that stop can end the current session.
        mCastContext = CastContext.getSharedInstance(context)
        session.castDevice?.friendlyName?.let { remoteDeviceName.onNext(it) }
        // Registering here is what makes onStatusUpdated and onMetadataUpdated fire.
        session.remoteMediaClient?.registerCallback(remoteMediaClientCallback)

        // Maps the receiver state onto the buffering flag; only PLAYING also clears the error.
        playerStateDisposable?.dispose()
        playerStateDisposable = playerState
            .subscribe {
                // LOADING has no branch, so it leaves the buffering flag as it was.
                when (it) {
                    MediaStatus.PLAYER_STATE_PLAYING -> {
                        isBufferingObservable.onNext(false)
                        error.onNext(PlayerError(null))
                    }
                    MediaStatus.PLAYER_STATE_UNKNOWN -> isBufferingObservable.onNext(false)
                    MediaStatus.PLAYER_STATE_BUFFERING -> isBufferingObservable.onNext(true)
                    MediaStatus.PLAYER_STATE_IDLE -> isBufferingObservable.onNext(false)
                    MediaStatus.PLAYER_STATE_PAUSED -> isBufferingObservable.onNext(false)
                }
            }
    }

    /**
     * Reads the last value pushed by the ticker, or 0 when the subject is not a BehaviorSubject or
     * has no value.
     */
    override val utcPosition: Long get() {
        return (tPositionUTC as? BehaviorSubject)?.value
            ?: 0L
    }

    override val position: Long get() {
        return (tPosition as? BehaviorSubject)?.value
            ?: 0L
    }

    override fun getDuration(): Long {
        return 0L
    }

    override val minPosition: Long get() {
        return (tMinPosition as? BehaviorSubject)?.value
            ?: 0L
    }

    override val maxPosition: Long get() {
        return (tMaxPosition as? BehaviorSubject)?.value
            ?: 0L
    }

    /**
     * Reflects the last status update and is false before the first one.
     */
    override fun isLiveStreaming(): Boolean {
        return isLiveStreamSubject.value ?: false
    }

    override fun setSurfaceChangeFinished() {
    }

    override fun clearSelection() {
    }

    override fun commitSelection() {
    }

    override fun couldBeResumed(surfaceView: voSurfaceView): Boolean {
        return false
    }

    override fun isAssetsEnabled(): Boolean {
        return false
    }

    /**
     * True once any state above PLAYER_STATE_UNKNOWN (0) has been received.
     */
    override fun isInitialized(): Boolean {
        return (playerState.value ?: 0) > 0
    }

    override fun processPlayerAssets() {
    }

    override fun resumePlayer() {
    }

    override fun selectAudio(index: Int) {
    }

    override fun selectSubtitle(index: Int) {
    }

    override fun selectVideo(index: Int) {
    }

    override fun setAnalyticsDisplayNext() {
    }

    override fun setView(view: voSurfaceView?) {
    }

    override fun setViewSize(width: Int, height: Int) {
    }

    override fun setVolume(vol: Float) {
    }

    override fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, rect: Rect) {
    }

    override fun setup(context: Context, view: voSurfaceView) {
    }

    override fun suspend() {
    }

    override fun suspendWithoutAudio() {
    }

    /**
     * Pauses only when the receiver reports it is not paused; with no session or client, nothing
     * happens.
     */
    override fun pause() {
        if (session?.remoteMediaClient?.isPaused == false) session?.remoteMediaClient?.pause()
    }

    /**
     * Resumes only when the receiver reports it is not playing.
     */
    override fun play() {
        if (session?.remoteMediaClient?.isPlaying == false)
            session?.remoteMediaClient?.play()
    }

    override fun stop() {
        // Unregistering first stops further status updates from restarting the ticker, and the
        // ticker itself is disposed right after.
        session?.remoteMediaClient?.unregisterCallback(remoteMediaClientCallback)
        intervalDisposable?.dispose()

        Single
            .just(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Passing false ends the session on the sender without asking the receiver
                // application to stop casting.
                mCastContext?.sessionManager?.endCurrentSession(false)
            }, {
                Timber.e(it.localizedMessage)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Seeks to a stream-relative position in milliseconds on the main thread and keeps the current
     * play or pause state.
     */
    override fun setPosition(millis: Long) {

        Single
            .just(millis)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                session?.remoteMediaClient?.seek(
                    MediaSeekOptions.Builder()
                        .setPosition(it)
                        .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                        .build()
                )
            }, {
                Timber.e(it)
            })
    }

    override fun setUTCPosition(millis: Long) {
        // The receiver seeks within its stream. The UTC time is made relative to it through the
        // position the seekbar last showed, which is the stream position shown as UTC.
        val seekbar = (streamingSeekbar as? BehaviorSubject)?.value ?: return
        // Returns without seeking when there is no seekbar value or no remote client.
        val streamPosition = session?.remoteMediaClient?.approximateStreamPosition ?: return
        // Example: a seekbar position of 20:10:00, a stream position of 600,000 ms and a target of
        // 20:15:00 give a seek to 600,000 + 300,000 = 900,000 ms.
        session?.remoteMediaClient?.seek(
            MediaSeekOptions.Builder()
                .setPosition(streamPosition + millis - seekbar.positionDate.millis)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                .build()
        )
    }

    /**
     * Both open variants complete immediately; cast content is loaded through startPlayback
     * instead.
     */
    override fun open(playerStreamData: StreamingAccess): Completable {
        return Completable.complete()
    }

    override fun open(url: String, cookie: String, progress: Int): Completable {
        return Completable.complete()
    }

    /**
     * Loads the given content on the current cast session, and does nothing when no session is
     * active.
     */
    override fun startPlayback(streamingContentType: StreamingContentType?) {

        // A local shared context shadows the stored field; only the current session is read from
        // it.
        var mCastContext = CastContext.getSharedInstance(context)

        val castSession = mCastContext.sessionManager.currentCastSession
        if (castSession != null) {

            // Content is published before loading so that the ticker and metadata handling already
            // see it.
            streamingContentType?.let { this.streamContent.onNext(it) }

            // Values of -1 mean "not set": openProgress then skips the start position, and
            // openPosition skips the duration metadata.
            var mediaCall: Call<String>? = null
            var msgString = ""
            var openProgress = -1
            var openPosition = -1
            var openTime = null as DateTime?
            var title: String? = "No Name available"

            (streamingContentType as? StreamingContentTypeTv)?.also { streamingContentTypeTv ->
                mediaCall =
                    streamingContentTypeTv.program?.run {
                        // Program content requests a URL for that program, passing its id as an
                        // unsigned decimal string; without a program, the live channel URL is
                        // requested.
                        apiService.getRequestUrl(
                            streamingContentTypeTv.channel.id,
                            java.lang.Long.toUnsignedString(id.toLong())
                        )
                    } ?: apiService.getRequestUrlLive(streamingContentTypeTv.channel.id)
                // This JSON becomes the media custom data that onMetadataUpdated reads back
                // through its "type", "cid" and "pid" keys.
                msgString = "{\"type\": \"tv\", \"cid\": ${streamingContentTypeTv.channel.id}, \"pid\": ${streamingContentTypeTv.program?.id} }"
                // Live content with a progress above -10000 starts at the receiver's default
                // position; otherwise progress, in seconds, becomes the start position.
                openProgress =
                    if (streamingContentTypeTv.live && streamingContentTypeTv.progress > -10000) -1 else streamingContentTypeTv.progress
                streamingContentTypeTv.program?.startDate?.time
                    ?: DateTime.now().millis
                if (streamingContentTypeTv.live) -1 else streamingContentTypeTv.program?.duration
                // The program duration, in seconds, becomes the section duration metadata below.
                openPosition = streamingContentTypeTv.program?.duration ?: -1
                // The program start in epoch milliseconds becomes the section start time.
                openTime = streamingContentTypeTv.program?.startDate?.time?.let {
                    DateTime.now().withMillis(it)
                }
                // The title falls back to the channel name when there is no program name.
                title = streamingContentTypeTv.program?.name
                    ?: streamingContentTypeTv.channel.displayName
            }
                ?: (streamingContentType as? StreamingContentTypeRadio)?.also { streamingContentTypeRadio ->
                    mediaCall =
                        apiService.getRadioRequestUrl(streamingContentTypeRadio.channel.id)
                    // Radio is tagged "radio", which onMetadataUpdated does not map back to a
                    // descriptor.
                    msgString =
                        "{\"type\": \"radio\", \"cid\": ${streamingContentTypeRadio.channel.id}, \"pid\": ${streamingContentTypeRadio.program?.id} }"
                    openProgress =
                        if (streamingContentTypeRadio.live && streamingContentTypeRadio.progress > -10000) -1 else streamingContentTypeRadio.progress
                    streamingContentTypeRadio.program?.startDate?.time
                        ?: DateTime.now().millis
                    if (streamingContentTypeRadio.live) -1 else streamingContentTypeRadio.program?.duration
                    openPosition = streamingContentTypeRadio.program?.duration ?: -1
                    openTime = streamingContentTypeRadio.program?.startDate?.time?.let {
                        DateTime.now().withMillis(it)
                    }
                    title = streamingContentTypeRadio.program?.name
                        ?: streamingContentTypeRadio.channel.displayName
                }
                ?: (streamingContentType as? StreamingContentTypeRecording)?.also { streamingContentTypeRecording ->
                    mediaCall =
                        apiService.getRecordingRequestUrl(streamingContentTypeRecording.recording.jobId)
                    // The recording job id is sent as "jid", which onMetadataUpdated reads back
                    // for "pvr".
                    msgString = "{\"type\": \"pvr\", \"jid\": " + streamingContentTypeRecording.recording.jobId + "}"
                    // Recordings always pass their progress, so a progress of -1 is the only value
                    // that skips the start position.
                    openProgress = streamingContentTypeRecording.progress
                    streamingContentTypeRecording.recording.startDate.time
                    title = streamingContentTypeRecording.recording.name
                }

            // When no content type matches, the title keeps its default text and mediaCall stays
            // null.
            val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, title!!)
            openTime?.also { mediaMetadata.putTimeMillis(MediaMetadata.KEY_SECTION_START_ABSOLUTE_TIME, it.millis) }
            // The duration is converted from seconds to milliseconds; example: 5400 becomes
            // 5,400,000.
            if (openPosition >= 0) {

                mediaMetadata.putTimeMillis(
                    MediaMetadata.KEY_SECTION_DURATION,
                    (openPosition * 1000).toLong()
                )
            }

            // Each value falls back to "unknown" when the session does not report it.
            val applicationId = castSession?.applicationMetadata?.applicationId ?: "unknown"
            val deviceVersion = castSession?.castDevice?.deviceVersion?: "unknown"
            val modelName = castSession?.castDevice?.modelName?: "unknown"
            val login = "Chromecast"
            val deviceInfo = DeviceInfo(
                "Chromecast",
                applicationId,
                deviceVersion,
                "",
                modelName,
                login
            )

            // The id has the form "cast-" + device id + "-" + contract; a missing part is rendered
            // by the string concatenation as "null".
            val contract = PrefManager.getInstance(context).contractInfos?.contract
            val contractId =
                "cast-" + castSession.castDevice?.deviceId + "-" + contract
            val deviceName = castSession.castDevice?.friendlyName
            val baseUrl = PrefManager.getInstance(context).domain
            val username = PrefManager.getInstance(context).userForDirectLogin?.username
            val password = PrefManager.getInstance(context).userForDirectLogin?.password

            // This JSON travels in the load options' custom data, so the receiver gets the domain,
            // direct-login credentials, device name and device details. The string templates turn
            // null values into the text "null".
            val jsonString = JSONObject()
                .put("id", contractId)
                .put("baseUrl", "$baseUrl")
                .put("username", "$username")
                .put("password", "$password")
                .put("device", "$deviceName")
                .put(
                    "deviceInfos", JSONObject()
                        .put("vendor", "${deviceInfo.vendor}")
                        .put("identifier", "${deviceInfo.identifier}")
                        .put("osVersion", "${deviceInfo.osVersion}")
                        .put("model", "${deviceInfo.model}")
                        .put("system", "${deviceInfo.system}")
                )
                .toString()


            // Only the encoded path of the Retrofit request is kept and appended to the stored
            // domain and DOMAIN_POSTFIX, so the request's host and query string are not used.
            val fullUrl = if (mediaCall != null
                && mediaCall?.request() != null
                && mediaCall?.request()?.url() != null
                && mediaCall?.request()?.url()?.encodedPath() != null
            ) {
                "$baseUrl$DOMAIN_POSTFIX${mediaCall?.request()?.url()?.encodedPath().toString()}"
            }
            else null

            // When no content type matched, fullUrl is null and this throws a NullPointerException
            // before anything is loaded.
            val mediaInfoBuilder = MediaInfo.Builder(fullUrl!!)
                    .setMetadata(mediaMetadata)
            if (msgString.isNotEmpty()) {

                // The custom data is attached only when a content type set msgString.
                mediaInfoBuilder.setCustomData(JSONObject(msgString))
            }

            val mediaOptionsBuilder = MediaLoadOptions.Builder()
                .setCustomData(JSONObject(jsonString))

            Timber.e("openProgress = $openProgress")
            // The start position is converted from seconds to milliseconds; example: 90 becomes
            // 90,000.
            if (openProgress != -1) mediaOptionsBuilder.setPlayPosition(openProgress.toLong() * 1000)
            castSession.remoteMediaClient?.load(
                mediaInfoBuilder.build(),
                mediaOptionsBuilder.build()
            )

            // The error is cleared as soon as the load is issued, without waiting for the
            // receiver's result.
            error.onNext(PlayerError(null))
        }
    }

    override fun changeQuality(settings: StreamingSettingQuality) {
    }

    /**
     * clear, unlike dispose, leaves the composite reusable for later subscriptions; the player
     * state and metadata subscriptions from setCastSession stay active until they are replaced
     * there.
     */
    override fun cleanup() {
        compositeDisposable.clear()
        intervalDisposable?.dispose()
    }

}
