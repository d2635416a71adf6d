/*
 * Mirrors and controls playback on a remote set-top box through RemoteService, keyed by the device
 * serial, behind the BasePlayer and PlayerAssetSelection interfaces. When remoteDevice emits an
 * STB device, setupSubscriptions sends the current content, waits briefly, then starts
 * getRemoteStream, which long-polls the device. Each reply sets approximateStreamPosition and
 * playerState and publishes the content type; mediaInfoStreamContent carries that into
 * streamContent and StreamingManager. A 500 ms ticker moves approximateStreamPosition forward
 * while playing, and a 1 s interval turns it into the position, duration and seekbar subjects.
 * startPlayback, setPosition, play and pause send commands to the device, and stop disposes the
 * timers, the polling and the tracked requests.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.graphics.Rect

import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.StreamType
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import timber.log.Timber

/**
 * A singleton, so the remoteDevice subject, the polling chain and the ticker are shared by every
 * injection site; the local-rendering methods further down have empty bodies.
 */
@Singleton
class StbPlayer @Inject constructor(context: Context, streamingManager: StreamingManager, val apiService: RemoteService)
    : BasePlayer(streamingManager), PlayerAssetSelection {

    private var context: Context = context
    private val TAG = javaClass.simpleName
    private val TIME_OUT_VAL_SECONDS = 15
    /**
     * Estimated wall-clock time of the stream on the device. Each poll reply, a TV seek and the
     * 500 ms ticker write it, and the 1 s interval in getRemoteStream reads it. For recordings its
     * millis are used as an offset into the recording, not as a date.
     */
    private val approximateStreamPosition = BehaviorSubject.create<DateTime>()

    override val playerCompletable = BehaviorSubject.create<Completable>()
    override val error: Subject<PlayerError> = BehaviorSubject.create()

    /**
     * Content this player reports as playing. It is written by startPlayback and by the
     * mediaInfoStreamContent chain, and read by isLiveStreaming and setPosition.
     */
    private val streamContent = BehaviorSubject.create<StreamingContentType>()
    override fun getStreamStatus(): StreamingStatusJson? = null

    /**
     * Feeding a device here drives everything else. STB devices start the subscriptions, and any
     * other device stops the timers and the polling.
     */
    val remoteDevice = BehaviorSubject.create<RemoteDevice>()
    /**
     * A PublishSubject, so content published while setupSubscriptions has no active subscriber is
     * dropped rather than replayed.
     */
    private val mediaInfoStreamContent = PublishSubject.create<StreamingManager.MediaStatusContentType>()
    /**
     * Holds PlayState.value ints, not the enum. It starts as PLAYING, so isPlaying and
     * isInitialized report true before the device has answered.
     */
    private val playerState = BehaviorSubject.createDefault(PlayState.PLAYING.value)

    /**
     * Always null, matching isAssetsEnabled returning false.
     */
    override val playerAssets: BehaviorSubject<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>>? = null
    override var streamingSeekbar = BehaviorSubject.createDefault(StreamingSeekbar.Companion.min) as Subject<StreamingSeekbar>
    override var isBufferingObservable: Subject<Boolean> = PublishSubject.create()
    override var aspectRatioObservable: Subject<Double> = BehaviorSubject.createDefault<Double>(16.0 / 9.0)
    override var playCompletedEvent: Subject<StreamCompletedEvent> = PublishSubject.create()
    override var tPosition: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override var tPositionUTC: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override var tDuration: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override var tMinPosition: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override var tMaxPosition: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override var tBufferedDuration: Subject<Long> = BehaviorSubject.createDefault<Long>(0L)
    override val hideThumbnail: Subject<Boolean> = BehaviorSubject.createDefault<Boolean>(false)
    override val remoteDeviceName: Subject<String> = BehaviorSubject.createDefault("")

    private var compositeDisposable: CompositeDisposable? = null
    private var timeIntervalDisposable: Disposable? = null
    private var intervalDisposable: Disposable? = null
    private var deviceDisposable: Disposable? = null
    private var mediaStreamContentDisposable: Disposable? = null
    private var getRemoteStreamDisposable: Disposable? = null

    private val testSubject = PublishSubject.create<Int>()

    enum class PlayState(val value: Int) {
        PLAYING(0),
        PAUSED(1)
    }

    /**
     * These getters read the latest value only if the subject is still a BehaviorSubject. If a var
     * was reassigned to another Subject type, they return 0.
     */
    override val position: Long
        get() = (tPosition as? BehaviorSubject<Long>)?.value ?: 0L

    override val utcPosition: Long
        get() = (tPositionUTC as? BehaviorSubject<Long>)?.value ?: 0L

    override val minPosition: Long
        get() = (tMinPosition as? BehaviorSubject<Long>)?.value ?: 0L

    override val maxPosition: Long
        get() = (tMaxPosition as? BehaviorSubject<Long>)?.value ?: 0L

    override fun getDuration(): Long {
        return 0
    }

    /**
     * Only TV content is checked first; radio is the fallback when there is no TV program end
     * date. Example: a program ending 21:00 UTC checked at 20:30 UTC gives true, at 21:01 false.
     * Recordings and content without an end date give false.
     */
    override fun isLiveStreaming(): Boolean {
        val tvContent = streamContent.value as? StreamingContentTypeTv
        var endDate = tvContent?.program?.endDate ?: null

        if (endDate == null) {
            val radioContent = streamContent.value as? StreamingContentTypeRadio
            endDate = radioContent?.program?.endDate ?: null
        }

        return endDate != null && endDate > DateTime.now(DateTimeZone.UTC).toDate()
    }

    /**
     * True while playerState holds PLAYING, so a paused device reports not initialized.
     */
    override fun isInitialized(): Boolean {
        return playerState.value == PlayState.PLAYING.value
    }

    /**
     * remoteDevice has no value while the constructor runs. setupSubscriptions, which reads
     * isPlaying declared further down, therefore first runs only after construction, once a device
     * is pushed.
     */
    init {
        Timber.e("INIT StbPlayer !!!!!!!!!!!!1111111elf")
        isBufferingObservable.onNext(false)

        remoteDevice.switchMap { Observable.just(it) }.subscribe({
            Timber.e("remoteDevice.switchMap.subscribe, ${it.name}")
            // Falls back from name to serial to "Unknown", so remoteDeviceName never becomes null.
            remoteDeviceName.onNext(it.name ?: it.serial ?: "Unknown")
            // setupSubscriptions runs again on every STB emission and disposes its previous
            // container first, so repeated devices replace the old subscriptions instead of
            // stacking them.
            if (it.isSTB) {
                setupSubscriptions()
            }
        }, {
            Timber.e(it)
        })
    }

    private fun setupSubscriptions() {
        Timber.e("setupSubscriptions")
        // The previous container holds the per-device subscription on remoteDevice. Disposing it
        // here stops the old handler before the new one is added.
        compositeDisposable?.dispose()
        mediaStreamContentDisposable?.dispose()
        compositeDisposable = CompositeDisposable()

        // distinctUntilChanged relies on the ContentType classes' equality. A poll reply repeating
        // the same channel and event, every 15 s or so, therefore does not call updateContent
        // again.
        mediaStreamContentDisposable = mediaInfoStreamContent.distinctUntilChanged().subscribe({
            // This subscribes before updateContent is called, so it can pick up the first non-Off
            // content the manager delivers. That value is mirrored into streamContent; Off values
            // are skipped.
            streamingManager.streamContentSubject.filter { it !is StreamingContentTypeOff }.take(1)
                    .subscribe({
                        streamContent.onNext(it)
                    },
                            {
                                Timber.e(it)
                            }
                    )
            streamingManager.updateContent(it)
        },
                {
                    Timber.e(it)
                }
        )

        // remoteDevice is a BehaviorSubject, so this handler fires at once with the current device
        // and again on every later device.
        remoteDevice.switchMap { Observable.just(it.serial) }.subscribe({ serial ->
            if (remoteDevice.value != null && remoteDevice.value?.isSTB == true) {
                // The manager's current content is what gets pushed to the newly selected device.
                val s = streamingManager.streamContentSubject.value

                var secondsToWait = 0

                if (s is StreamingContentTypeTv) {
                    val type = when {
                        s.live -> StreamType.Live
                        s.instantRestart -> StreamType.InstantRestart
                        else -> StreamType.Replay
                    }

                    // A program without id is sent as 0.
                    mediaInfoStreamContent.onNext(StreamingManager.ContentTypeTv(s.channel.id, s.program?.id ?: 0u, type, null))

                    // A two-second delay applies only when content was just pushed. With no
                    // content the timer fires after 0 s and polling starts right away.
                    secondsToWait = 2
                } else if (s is StreamingContentTypeRadio) {
                    mediaInfoStreamContent.onNext(StreamingManager.ContentTypeRadio(s.channel.id))

                    secondsToWait = 2
                } else if (s is StreamingContentTypeRecording) {
                    mediaInfoStreamContent.onNext(StreamingManager.ContentTypePVR(s.recording.jobId))

                    secondsToWait = 2
                }
                Timber.e("remoteDevice serial = $serial")


                // Replacing deviceDisposable cancels a pending first poll or retry wait from an
                // earlier device.
                deviceDisposable?.dispose()
                deviceDisposable = Single.timer(secondsToWait.toLong(), TimeUnit.SECONDS).subscribe({
                    it?.let {
                        Timber.e("deviceDisposable, getRemoteStream")
                        // firstCall true sends a wait of 0 seconds, so the first reply comes
                        // without long-poll delay.
                        getRemoteStream(serial, true)
                    }
                }, {
                    Timber.e(it)
                })

                timeIntervalDisposable?.dispose()
                // combineLatest emits only after isPlaying has a value; that holds at once,
                // because playerState is created with a default.
                timeIntervalDisposable = Observable.combineLatest(
                        Observable.interval(0, 500, TimeUnit.MILLISECONDS),
                        isPlaying,
                        BiFunction<Long, Boolean, Pair<Long, Boolean>> { t1, t2 ->
                            t1 to t2
                        })
                        .subscribeOn(Schedulers.computation())
                        .subscribe({
                            val ticks = it.first
                            // Each tick adds 500 ms while playing and nothing while paused.
                            // Starting at 20:10:00.000 and playing, four ticks give 20:10:02.000.
                            val increase = if (it.second) 500 else 0

                            // The ticker does nothing until a poll reply or seek has set
                            // approximateStreamPosition.
                            var time = approximateStreamPosition.value?.plusMillis(increase)
                            if (time != null) {
                                approximateStreamPosition.onNext(time)
                                // 20 ticks of 500 ms means the log line is written about every 10
                                // s.
                                if (ticks % 20 == 0L) {
                                    Timber.e("time interval stbplay = time = $time")
                                }
                            }

                        },
                        {
                            Timber.e(it)
                        })
            } else {
                // For a non-STB device, the timer, ticker, poll chain and progress updates are
                // stopped.
                deviceDisposable?.dispose()
                getRemoteStreamDisposable?.dispose()
                timeIntervalDisposable?.dispose()
                intervalDisposable?.dispose()
            }
        },
                {
                    Timber.e(it)
                }
        ).addTo(compositeDisposable!!)

    }

    // Long-polls the device: every finished request starts the next one, later calls wait up to TIME_OUT_VAL_SECONDS.
    private fun getRemoteStream(snr: String, firstCall: Boolean) {
        Timber.e("getRemoteStream")
        getRemoteStreamDisposable?.dispose()
        // The first call passes 0 and later calls pass TIME_OUT_VAL_SECONDS (15), which is sent to
        // the device as the long-poll wait.
        getRemoteStreamDisposable = apiService.getRemoteStream(snr, if (!firstCall) TIME_OUT_VAL_SECONDS else 0)
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    // A success and a failure both re-issue the request with the long wait; after
                    // a failure, which may come at once, the next request waits that long first.
                    // The chain ends only when getRemoteStreamDisposable or the pending wait in
                    // deviceDisposable is disposed or replaced.
                    getRemoteStream(snr, false)
                }
                .doOnError {
                    // A failure replaces any pending wait in deviceDisposable, so only one delayed
                    // retry is outstanding at a time.
                    deviceDisposable?.dispose()
                    deviceDisposable = Single.timer(TIME_OUT_VAL_SECONDS.toLong(), TimeUnit.SECONDS).subscribe({ _ -> getRemoteStream(snr, false) }, { Timber.e(it) })
                }
                .subscribe { response, throwable ->
                    response?.let {
                        Timber.e("remoteStreamData = $response")

                        // The device's timestamp resets the estimate; the ticker then advances it
                        // from this point until the next reply.
                        approximateStreamPosition.onNext(response.timeStamp.toDateTime())
                        playerState.onNext((if (response.isPlaying) PlayState.PLAYING else PlayState.PAUSED).value)

                        // Types other than "tv", "pvr" and "radio" publish nothing, so the current
                        // content stays unchanged. Missing channel or job ids are sent as 0.
                        when (response.type) {
                            "tv" -> {
                                mediaInfoStreamContent.onNext(
                                        StreamingManager.ContentTypeTv(
                                                response.channelId ?: 0,
                                                response.eventId, response.remoteStreamType, null))
                            }
                            "pvr" -> {
                                mediaInfoStreamContent.onNext(
                                        StreamingManager.ContentTypePVR(
                                                response.jobId ?: 0))
                            }
                            "radio" -> {
                                mediaInfoStreamContent.onNext(StreamingManager.ContentTypeRadio(response.channelId ?: 0))
                            }
                        }
                        // The progress interval is restarted on each reply, so it runs at most
                        // once. Its first tick comes 500 ms after the reply, then every second.
                        intervalDisposable?.dispose()
                        intervalDisposable = Observable.interval(500, 1000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io()).subscribe {
                                    // It reads the manager's content rather than streamContent, so
                                    // positions follow whatever StreamingManager currently holds.
                                    val sType = streamingManager.streamContentSubject.value
                                    sType?.let {
                                        ((sType as? StreamingContentTypeTv))?.let {
                                            // Program start as epoch millis, or 0 without a
                                            // program; withMillis only replaces the instant, so
                                            // the zone does not affect the value.
                                            val startTimeOfUTCProgram = (DateTime.now(DateTimeZone.UTC)).withMillis(it.program?.startDate?.time ?: 0).millis
                                            // This is the offset into the program, a Duration-like
                                            // value from minus. Example: start 20:00:00 UTC and
                                            // estimate 20:10:00 UTC give 600000 ms.
                                            val startTimeOfLocalProgram = DateTime.now(DateTimeZone.UTC).withMillis(approximateStreamPosition.value?.millis ?: 0).minus(startTimeOfUTCProgram)
                                            val streamEndTimeInUTC = approximateStreamPosition.value ?: DateTime.now()

                                            // Playable range is capped at now for a running
                                            // program. Example: start 20:00, end 21:00, now 20:30
                                            // gives 1800000 ms; once the program has ended it is
                                            // 3600000.
                                            val maxPosition = Math.min(it.program?.endDate?.time ?: DateTime.now(DateTimeZone.UTC).millis, DateTime.now(DateTimeZone.UTC).millis) - startTimeOfUTCProgram

                                            tPosition.onNext(startTimeOfLocalProgram.millis)
                                            tPositionUTC.onNext(streamEndTimeInUTC.millis)
                                            tMaxPosition.onNext(maxPosition)

                                            // program.duration is multiplied by 1000, so it is
                                            // treated as seconds; 3600 gives 3600000 ms.
                                            tDuration.onNext((it.program?.duration ?: 0) * 1000L)
                                            tMinPosition.onNext(0)

                                            Timber.e("postition=${(tPosition as BehaviorSubject<Long>).value ?: 0}, utcPosition=${(tPositionUTC as BehaviorSubject<Long>).value ?: 0}, minPosition=${(tMinPosition as BehaviorSubject<Long>).value ?: 0}, maxPosition=${(tMaxPosition as BehaviorSubject<Long>).value ?: 0}, duration=${(tDuration as BehaviorSubject<Long>).value ?: 0}}")

                                            // Seekbar from program start to the earlier of now and
                                            // program end, with the thumb at start plus the
                                            // offset. Example: start 20:00, offset 10 min gives
                                            // 20:10.
                                            val sb = StreamingSeekbar(
                                                    it.program?.startDate.toDateTime(),
                                                    if (DateTime.now().isBefore(it.program?.endDate.toDateTime())) DateTime.now() else it.program?.endDate.toDateTime(),
                                                    it.program?.startDate.toDateTime().plus(startTimeOfLocalProgram.millis),
                                                    DateTime()
                                            )

                                            Timber.e("seekbar = $sb")
                                            streamingSeekbar.onNext(sb)
                                        }

                                        ((sType as? StreamingContentTypeRadio))?.let {
                                            // Same arithmetic as the TV branch, but no seekbar is
                                            // emitted for radio.
                                            val startTimeOfUTCProgram = (DateTime.now(DateTimeZone.UTC)).withMillis(it.program?.startDate?.time ?: 0).millis
                                            val startTimeOfLocalProgram = DateTime.now(DateTimeZone.UTC).withMillis(approximateStreamPosition.value?.millis ?: 0).minus(startTimeOfUTCProgram)
                                            val streamEndTimeInUTC = approximateStreamPosition.value ?: DateTime.now()

                                            val maxPosition = Math.min(it.program?.endDate?.time ?: DateTime.now(DateTimeZone.UTC).millis, DateTime.now(DateTimeZone.UTC).millis) - startTimeOfUTCProgram

                                            tPosition.onNext(startTimeOfLocalProgram.millis)
                                            tPositionUTC.onNext(streamEndTimeInUTC.millis)
                                            tMaxPosition.onNext(maxPosition)

                                            tDuration.onNext((it.program?.duration ?: 0) * 1000L)
                                            tMinPosition.onNext(0)
                                        }
                                        ((sType as? StreamingContentTypeRecording))?.let {
                                            // For recordings the estimate's millis act as the
                                            // playback offset. A recording starting at 18:00 with
                                            // an estimate of 120000 ms gives a UTC position of
                                            // 18:02.
                                            tPositionUTC.onNext(it.recording.startDate.time + (approximateStreamPosition.value?.millis ?: 0))
                                            tPosition.onNext(approximateStreamPosition.value?.millis ?: 0)

                                            // recording.duration is taken as seconds, so 5400
                                            // gives a maximum of 5400000 ms.
                                            val maxPosition = it.recording.duration * 1000L
                                            tMaxPosition.onNext(maxPosition)
                                            tDuration.onNext((it.recording.duration * 1000).toLong())
                                            tMinPosition.onNext(0)

                                            // The recording seekbar is anchored at epoch 0, so its
                                            // times read as offsets. For 5400 s the bar runs from
                                            // 0 to 01:30:00, with the thumb at the current offset.
                                            val sb = StreamingSeekbar(
                                                    DateTime(0),
                                                    DateTime(0).plusSeconds(it.recording.duration),
                                                    DateTime(0).withMillis(approximateStreamPosition.value?.millis ?: 0),
                                                    DateTime(0)
                                            )

                                            Timber.e("seekbar = $sb")
                                            streamingSeekbar.onNext(sb)
                                        }
                                    }
                                }
                    }
                    // Errors are only logged here; the retry itself is scheduled in doOnError
                    // above.
                    throwable?.let {
                        Timber.e("getRemoteStream failed!, stacktrace = ${throwable.localizedMessage}")
                    }
                }
    }

    override fun pause() {
        // Without a selected device with a serial, pause does nothing and playerState stays
        // unchanged.
        remoteDevice.value?.serial?.let {
            val disposable = apiService.pauseRemoteStream(it).subscribeOn(Schedulers.io()).subscribe { response, throwable ->
                if (response != null) {
                    // The state flips to PAUSED only after the device confirms, which stops the
                    // ticker from advancing the estimate.
                    playerState.onNext(PlayState.PAUSED.value)
                }
                if (throwable != null) {
                    Timber.e(throwable.localizedMessage)
                }
            }
            // The request is tracked only once setupSubscriptions has created compositeDisposable;
            // before that it is not added anywhere.
            compositeDisposable?.add(disposable)
        }
    }

    override fun play() {
        remoteDevice.value?.serial?.let {
            // Local streaming is switched off on the manager before the device is asked to resume.
            streamingManager.sendStreamOff()
            val disposable = apiService.playRemoteStream(it).subscribeOn(Schedulers.io()).subscribe { response, throwable ->
                if (response != null) {
                    playerState.onNext(PlayState.PLAYING.value)
                }
                if (throwable != null) {
                    Timber.e(throwable.localizedMessage)
                }
            }
            compositeDisposable?.add(disposable)
        }
    }

    /**
     * compositeDisposable is cleared, not disposed, so later commands can still add to it. The
     * subscriptions stay stopped until a new STB emission runs setupSubscriptions.
     */
    override fun stop() {
        Timber.e("STBPLAYER STOPPED !!!!!!")
        getRemoteStreamDisposable?.dispose()
        compositeDisposable?.clear()

        timeIntervalDisposable?.dispose()
        intervalDisposable?.dispose()
        deviceDisposable?.dispose()
        mediaStreamContentDisposable?.dispose()
        getRemoteStreamDisposable?.dispose()

        mediaInfoStreamContent.onNext(StreamingManager.ContentTypeOff())
    }

    override fun changeQuality(settings: StreamingSettingQuality) {

    }

    /**
     * time is an offset in milliseconds from the program start for TV, and from the recording
     * start for recordings.
     */
    override fun setPosition(time: Long) {
        remoteDevice.value?.serial?.let { serial ->
            Timber.e("seekToTime, serial = $serial")

            val s = streamContent.value

            s?.let { content ->
                if (content is StreamingContentTypeTv) {

                    // TV seeks need a program start date; without one nothing is sent. Example:
                    // start 20:00 UTC and time 300000 ask the device for 20:05 UTC and move the
                    // estimate there at once.
                    content.program?.startDate?.let {
                        val startTimeUTC = (it.time + time)
                        val dateTo = DateTime.now(DateTimeZone.UTC).withMillis((startTimeUTC))
                        Timber.e("seekToTime, type tv, time = $dateTo")
                        approximateStreamPosition.onNext(dateTo)

                        // Unlike the other requests, this one and the recording request below have
                        // no subscribeOn, so they subscribe on the calling thread.
                        val disposable = apiService.startChannelRemoteStream(serial,
                                RemoteService.RemoteChannelData(
                                        content.channel.id.toInt(),
                                        dateTo))
                                .subscribe { response, throwable ->
                                    if (response != null) {
                                        Timber.e("Success")
                                    }
                                    if (throwable != null) {
                                        Timber.e(throwable.localizedMessage)
                                    }
                                }
                        compositeDisposable?.add(disposable)
                    }
                } else if (content is StreamingContentTypeRadio) {
                    Timber.e("Radio has not timeshift yet")
                } else if (content is StreamingContentTypeRecording) {
                    // The millisecond offset is converted to whole seconds by integer division, so
                    // 90500 ms becomes 90 s.
                    val disposable = apiService.startRecordingRemoteStream(serial,
                            RemoteService.RemoteRecordingData(
                                    content.recording.jobId,
                                    (time / 1000).toInt()))
                            .subscribe { response, throwable ->
                                if (response != null) {
                                    Timber.e("Success")
                                }
                                if (throwable != null) {
                                    Timber.e(throwable.localizedMessage)
                                }
                            }
                    compositeDisposable?.add(disposable)
                } else if (content is StreamingContentTypeOff) {
                    Timber.e("something went wrong, StreamingContentTypeOff")
                } else if (content is StreamingContentType) {
                    Timber.e("something went wrong, StreamingContentType")
                } else {
                    Timber.e("something went wrong")
                }
            }


        }
    }

    override fun setUTCPosition(position: Long) {
        val dateTo = DateTime.now().withMillis((position))
        Timber.e("setUTCPosition to $dateTo")
    }

    override var isPlaying: Observable<Boolean> = playerState.map { it == PlayState.PLAYING.value }

    override fun open(playerStreamData: StreamingAccess): Completable {
        return Completable.complete()
    }

    override fun open(url: String, cookie: String, progress: Int): Completable {
        return Completable.complete()
    }

    override var isContentOpened: Observable<Boolean> = Observable.just(false)

    override var aspectRatio: Double = (16.0 / 9.0)

    /**
     * streamContent is set first, before the device is contacted, so isLiveStreaming and
     * setPosition see the new content even if the request fails.
     */
    override fun startPlayback(streamingContentType: StreamingContentType?) {
        Timber.e("startPlayback")

        var disposable: Disposable? = null

        // pe is shared with the request callbacks below, which overwrite it with the device's
        // result before emitting it.
        var pe = PlayerError(null)

        streamingContentType?.let { streamContent.onNext(it) }

        if (streamingContentType is StreamingContentTypeTv) {
            remoteDevice.value?.serial?.let {
                val progress = streamingContentType.progress
                val program = streamingContentType.program
                var startDate: Date? = program?.startDate
                if (program != null && startDate != null) {
                    // progress is in seconds here. A program starting 20:00 UTC with progress 300
                    // starts the device at 20:05 UTC.
                    val startTimeUTC = (startDate.time + progress * 1000)
                    startDate = DateTime.now(DateTimeZone.UTC).withMillis(startTimeUTC).toDate()
                }
                if (startDate == null) {
                    startDate = DateTime.now(DateTimeZone.UTC).toDate()
                }
                // Live TV with no progress starts at the current time rather than the program
                // start.
                if (progress == 0 && streamingContentType.live) {
                    startDate = DateTime.now(DateTimeZone.UTC).toDate()
                }

                // The UTC HH:mm format is used only for the log line.
                val sdf = SimpleDateFormat("HH:mm")
                sdf.timeZone = TimeZone.getTimeZone("UTC")

                Timber.e("startDate = ${sdf.format(startDate)}")

                disposable = apiService.startChannelRemoteStream(it,
                        RemoteService.RemoteChannelData(
                                streamingContentType.channel.id,
                                DateTime(startDate, DateTimeZone.UTC)))
                        .subscribeOn(Schedulers.io())
                        .subscribe { response, throwable ->
                            if (response != null) {
                                // An HTTP response that is not successful becomes an error
                                // carrying the response message; a successful one clears the
                                // error.
                                pe = if (response.isSuccessful)
                                            PlayerError(null)
                                        else
                                            PlayerError(Throwable(response.message()))
                            }
                            if (throwable != null) {
                                pe = PlayerError(throwable)
                            }
                            error.onNext(pe)
                        }
            }
            // Without a container the request still runs, but it is not tracked for cleanup.
            if (compositeDisposable != null && disposable != null)
                disposable?.addTo(compositeDisposable!!)



        } else if (streamingContentType is StreamingContentTypeRadio) {
            // Radio follows the TV steps, except that there is no live shortcut for progress 0.
            remoteDevice.value?.serial?.let {
                val progress = streamingContentType.progress
                val program = streamingContentType.program
                var startDate: Date? = program?.startDate
                if (program != null && startDate != null) {
                    val startTimeUTC = (startDate.time + progress * 1000)
                    startDate = DateTime.now(DateTimeZone.UTC).withMillis(startTimeUTC).toDate()
                }
                if (startDate == null) {
                    startDate = DateTime.now(DateTimeZone.UTC).toDate()
                }

                val sdf = SimpleDateFormat("HH:mm")
                sdf.timeZone = TimeZone.getTimeZone("UTC")

                Timber.e("startDate = ${sdf.format(startDate)}")

                disposable = apiService.startChannelRemoteStream(it,
                        RemoteService.RemoteChannelData(
                                streamingContentType.channel.id,
                                DateTime(startDate, DateTimeZone.UTC)))
                        .subscribeOn(Schedulers.io())
                        .subscribe { response, throwable ->
                            if (response != null) {
                                pe = if (response.isSuccessful)
                                    PlayerError(null)
                                else
                                    PlayerError(Throwable(response.message()))
                            }
                            if (throwable != null) {
                                pe = PlayerError(throwable)
                            }
                            error.onNext(pe)
                        }
            }
            if (compositeDisposable != null && disposable != null)
                disposable?.addTo(compositeDisposable!!)

        } else if (streamingContentType is StreamingContentTypeRecording) {


            remoteDevice.value?.serial?.let {

                // For recordings progress is divided by 1000, so it is taken as milliseconds here:
                // 90000 starts the recording at 90 s.
                disposable = apiService.startRecordingRemoteStream(it,
                        RemoteService.RemoteRecordingData(
                                streamingContentType.recording.jobId,
                                streamingContentType.progress / 1000))
                        .subscribeOn(Schedulers.io())
                        .subscribe { response, throwable ->
                            if (response != null) {
                                pe = if (response.isSuccessful)
                                    PlayerError(null)
                                else
                                    PlayerError(Throwable(response.message()))
                            }
                            if (throwable != null) {
                                pe = PlayerError(throwable)
                            }
                            error.onNext(pe)
                        }
            }

            if (compositeDisposable != null && disposable != null)
                disposable?.addTo(compositeDisposable!!)

        } else {
            // Content that is null or of another type sends nothing to the device and emits a
            // cleared error.
            pe = PlayerError(null)
        }

        // This runs right after the request is scheduled on the io thread, so it emits whatever pe
        // holds at that moment. The request's own result is emitted again from its callback.
        error.onNext(pe)
    }

    /**
     * clear() keeps the container usable for later adds, as in stop().
     */
    override fun cleanup() {
        compositeDisposable?.clear()
    }

    /**
     * Asset selection is switched off for this player. The selection methods below and
     * assetSelection, which points at this object, accept calls without effect.
     */
    override fun isAssetsEnabled(): Boolean {
        return false
    }

    override fun commitSelection() {

    }

    override fun processPlayerAssets() {

    }

    override fun selectSubtitle(position: Int) {

    }

    override fun selectVideo(position: Int) {

    }

    override fun selectAudio(position: Int) {

    }

    override fun clearSelection() {

    }

    override val assetSelection: PlayerAssetSelection = this

    /**
     * The device renders the stream, so these surface, view, volume and zoom hooks are empty, and
     * couldBeResumed always reports false.
     */
    override fun setup(context: Context, view: voSurfaceView) {

    }

    override fun suspendWithoutAudio() {

    }

    override fun suspend() {

    }

    override fun resumePlayer() {

    }

    override fun couldBeResumed(surfaceView: voSurfaceView): Boolean = false

    override fun setView(view: voSurfaceView?) {

    }

    override fun setViewSize(width: Int, height: Int) {

    }

    override fun setVolume(volume: Float) {
    }

    override fun setZoomMode(mode: VOOSMPType.VO_OSMP_ZOOM_MODE, zoomRegion: Rect) {

    }

    override fun setAnalyticsDisplayNext() {

    }

    override fun setSurfaceChangeFinished() {

    }
}
