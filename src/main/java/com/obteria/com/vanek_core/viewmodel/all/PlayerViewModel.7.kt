/*
 * Connects the player screen to the streaming layer. It forwards user actions such as retry,
 * unlock, stop, suspend, volume and track selection to the player and to streamingManager.
 * openPlayer wires the reactive pipelines that keep the seekbar, seek position and streaming
 * status in step. Each pipeline is held in its own Disposable field and is disposed before it is
 * replaced. The retry and unlock paths change the current StreamingContentType in
 * streamContentSubject, then either push it to requestedStreamContent or resubscribe
 * streamContentConsumer to replay it. streamingManager, compositeDisposable, streamSeekBarData and
 * iPlayer are lateinit and must be assigned before openPlayer or the retry paths run.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.os.Build
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PlayerViewModel(application: Application): AndroidViewModel(application)  {

    lateinit var streamingManager: StreamingManager
    internal lateinit var compositeDisposable: CompositeDisposable
    /**
     * Each nullable Disposable below tracks one pipeline, so openPlayer or the retry paths can
     * dispose the previous subscription before creating a new one; calling openPlayer again
     * therefore does not stack duplicate subscribers.
     */
    private var streamingSeekbarDisposable: Disposable? = null
    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var timeProgressDisposable: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null
    private var deviceTypeDisposable: Disposable? = null
    private var streamContentDisposable: Disposable? = null
    private var parentalControlDisposable: Disposable? = null
    /**
     * Last device type seen from rightsRepository; it stays null until the first emission, and the
     * seek guard treats null the same as a non-external device.
     */
    private var deviceType: DeviceType? = null
    /**
     * Latest seekbar state forwarded from the player; as a BehaviorSubject it hands its current
     * value to each new subscriber, and the device-type handler reads it directly through value.
     */
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>
    private var smoothSeekbarDisposable: Disposable? = null
    private lateinit var iPlayer : BehaviorSubject<IPlayer>
    /**
     * Last error; its localizedMessage picks the branch in retryOnErrorClicked and
     * startUnlockedContent.
     */
    private val error = MutableLiveData<Throwable>()

    //region retryOnError and startUnlockedContent
    fun retryOnErrorClicked(view: View) {
        // Both locked-content branches do the same thing. They clear isAlreadyProofed and mark the
        // content as not auto-started but to be started, then push it to requestedStreamContent.
        // If there is no current content, nothing is sent.
        when (error.value?.localizedMessage) {
            "PARENTAL_LOCKED_ERROR" -> {
                val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
                streamContent?.isAutoStarted = false
                streamContent?.shouldBeStarted = true
                streamContent?.withOutLoadingPlaylist = false
                streamContent?.isAlreadyProofed = false
                if (streamContent != null) {
                    streamingManager.requestedStreamContent.onNext(streamContent)
                }
            }
            "ADULT_LOCKED_ERROR" -> {
                val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
                streamContent?.isAutoStarted = false
                streamContent?.shouldBeStarted = true
                streamContent?.withOutLoadingPlaylist = false
                streamContent?.isAlreadyProofed = false
                if (streamContent != null) {
                    streamingManager.requestedStreamContent.onNext(streamContent)
                }
            }
            else -> {
                // Any other error re-runs the current content by resubscribing
                // streamContentConsumer; because streamContentSubject replays its latest value to
                // a new subscriber, the consumer receives the modified content at once.
                if (streamingManager.streamContentSubject.hasValue()) {
                    // Disposing the old subscription first keeps a single consumer attached, so
                    // the content is not handled twice.
                    if (streamContentDisposable != null) {
                        streamContentDisposable?.dispose()
                    }
                    val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
                    streamContent?.shouldBeStarted = true
                    // Reads the subject's current value again, so both flag changes land on the
                    // value the resubscribed consumer receives.
                    val streamContent2 = (streamingManager.streamContentSubject.value as StreamingContentType?)
                    streamContent2?.withOutLoadingPlaylist = false
                    streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
                }
            }
        }
    }

    /**
     * The locked branches differ from retry by setting isAlreadyProofed to true instead of false.
     * For example, a non-live item is re-requested with progress 1 whatever its previous progress,
     * while live content keeps its progress.
     */
    fun startUnlockedContent() {
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
            streamContent?.isAutoStarted = false
            streamContent?.shouldBeStarted = true
            streamContent?.isAlreadyProofed = true
            streamContent?.withOutLoadingPlaylist = false
            if (streamContent != null && !streamContent.isLiveStreaming) {
                streamContent.progress = 1
            }
            if (streamContent != null) {
                streamingManager.requestedStreamContent.onNext(streamContent)
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
            streamContent?.isAutoStarted = false
            streamContent?.shouldBeStarted = true
            streamContent?.isAlreadyProofed = true
            streamContent?.withOutLoadingPlaylist = false
            if (streamContent != null && !streamContent.isLiveStreaming) {
                streamContent.progress = 1
            }
            if (streamContent != null) {
                streamingManager.requestedStreamContent.onNext(streamContent)
            }
        } else if (streamingManager.streamContentSubject.hasValue()) {
            if (streamContentDisposable != null) {
                streamContentDisposable?.dispose()
            }
            val streamContent = (streamingManager.streamContentSubject.value as StreamingContentType?)
            streamContent?.shouldBeStarted = true
            streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
        }
    }
    //endregion

    //region stopPlayer and suspendPlayer
    fun stopPlayer() {
        Timber.e("stopPlayer")
        // Only the status, post-seek, smooth-seekbar, seekbar and time-progress subscriptions are
        // disposed; the seek-position, device-type, parental-control and player-seekbar forwarding
        // subscriptions stay active until openPlayer replaces them. Disposing
        // streamStatusDisposable before the stop means a pending debounced status check cannot
        // call startStreaming afterwards.
        streamStatusDisposable?.dispose()
        setPositionAfterSeekingDisposable?.dispose()
        smoothSeekbarDisposable?.dispose()
        streamingSeekbarDisposable?.dispose()
        timeProgressDisposable?.dispose()
        player.stop()
        streamingManager.stopStreaming()
    }

    fun suspendPlayer(keepAudio: Boolean = true) {
        // keepAudio defaults to true, so a plain suspendPlayer() call uses player.suspend(), and
        // passing false uses suspendWithoutAudio.
        when {
            keepAudio -> player.suspend()
            else -> player.suspendWithoutAudio()
        }
    }
    //endregion

    //region player interaction
    fun setPlayerVolume(vol: Float) {
        player.setVolume(vol)
    }

    fun setupPlayer(view: voSurfaceView) {
        Timber.e("setupPlayer")
        player.setup(context, view)
    }

    fun selectVideo(selectionId: Int) {
        player.assetSelection.selectVideo(selectionId)
    }

    fun selectAudio(selectionId: Int) {
        player.assetSelection.selectAudio(selectionId)
    }

    fun selectSubtitle(selectionId: Int) {
        player.assetSelection.selectSubtitle(selectionId)
    }

    fun commitAssetSelection() {
        player.assetSelection.commitSelection()
    }

    fun clearAssetSelection() {
        player.assetSelection.clearSelection()
    }

    fun setPlayerSurfaceChangeFinished() {
        player.setSurfaceChangeFinished()
    }

    fun setViewSize(width: Int, height: Int) {
        player.setViewSize(width, height)
    }

    fun couldBeResumed(view: voSurfaceView) : Boolean {
        return player.couldBeResumed(view)
    }

    fun isPlayerInitialized(): Boolean {
        return player.isInitialized
    }
    //endregion

    fun openPlayer() {
        // Forwards each seekbar value from the current IPlayer into streamSeekBarData; if iPlayer
        // has no value yet, nothing is forwarded and this field stays null.
        streamingSeekbarFromPlayerDisposable?.dispose()
        streamingSeekbarFromPlayerDisposable = iPlayer.value?.streamingSeekbar?.subscribe{
            streamSeekBarData.onNext(it)
        }

        streamingSeekbarDisposable?.dispose()
        // Each forwarded seekbar value triggers updateSeekbar; an error is only logged and ends
        // this subscription.
        streamingSeekbarDisposable = streamSeekBarData
                .subscribeOn(Schedulers.computation())
                .subscribe(
                        {
                            updateSeekbar()
                        },
                        { throwable ->
                            Timber.e(throwable.localizedMessage)
                        }
                )

        seekPositionDateDisposable?.dispose()
        seekPositionDateDisposable = seekPositionDate.subscribeOn(Schedulers.computation())
                .subscribe(
                    {
                        // Seek events without a seekDatePosition are ignored, so only an actual
                        // seek target redraws the seekbar.
                        if (it.seekDatePosition != null) {
                            updateSeekbar()
                        }
                    },
                    { throwable ->
                        Timber.e(throwable.localizedMessage)
                    }
                )

        deviceTypeDisposable?.dispose()
        deviceTypeDisposable = rightsRepository.deviceType
                .subscribe(
                        {
                            // The first emission only records the type, and an emission equal to
                            // the stored type does nothing. A differing later emission
                            // re-publishes the seekbar's current positionDate as a seek, which the
                            // debounced pipeline below then applies. If the seekbar has no value
                            // yet, nothing is published.
                            deviceType?.let { deviceTypeLet ->
                                if (it != deviceTypeLet) {
                                    streamSeekBarData.value?.let { streamingSeekbar ->
                                        seekPositionDate.onNext(SeekPositionDate(streamingSeekbar.positionDate))
                                    }
                                }
                            }
                            // Stored after the comparison, so the check above always compares the
                            // new value with the previous one.
                            deviceType = it
                        },
                        { throwable ->
                            Timber.e(throwable.localizedMessage)
                        }
                )

        setPositionAfterSeekingDisposable?.dispose()
        // Rapid seeks collapse: a seek is applied only after 1000 ms with no newer seek. For
        // example, seeks at 0, 400 and 900 ms apply only the last one, at 1900 ms. withLatestFrom
        // pairs each seek with the latest player seekbar and drops seeks that arrive before
        // player.streamingSeekbar has emitted.
        setPositionAfterSeekingDisposable =
                seekPositionDate.filter { it.seekDatePosition != null }
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .withLatestFrom(
                                player.streamingSeekbar,
                                BiFunction { seekPos: SeekPositionDate, streamSeekbar: StreamingSeekbar ->
                                    Pair(seekPos, streamSeekbar)
                                }
                        )
                        .subscribe(
                                { (seekPos, streamSeekbar) ->

                                    // no seeking on this manufacturer's devices unless the device type is external
                                    player.getSeekable(
                                            object : ContentSeekable {
                                                override val contentSeekable: IContentSeekable?
                                                    get() {
                                                        // Copied to a local so the null check and the
                                                        // comparison use one value, even if deviceType is
                                                        // reassigned by the device-type subscription
                                                        // meanwhile.
                                                        val deviceTypeLet = deviceType
                                                        if (Build.MANUFACTURER == TRIPLE_PLAY_AND_TIME_CAPSULE_MANUFACTURER && (deviceTypeLet == null || deviceTypeLet != DeviceType.EXTERNAL)) {
                                                            return null
                                                        }
                                                        return streamSeekbar.contentSeekable
                                                    }
                                            }
                                    )?.let { seekable ->
                                        seekable.setStartTime(seekPos.seekDatePositionLocalTimeZone?.let { timeMilliseconds -> TimeConverter.displayedTimeToMillisecondsUTCTime(timeMilliseconds) } ?: throw NullPointerException("seekable.setStartTime is null"),
                                                ContentSeekable.ZERO_END_TIME)
                                    }
                                },
                                {
                                    // Errors are logged here, including the NullPointerException
                                    // thrown when the seek has no local-time position; RxJava then
                                    // ends this subscription.
                                    Timber.e(it.localizedMessage)
                                }
                        )
                        .addTo(compositeDisposable)

        streamStatusDisposable?.dispose()
        // combineLatest emits whenever any source emits, once all three have emitted. The interval
        // starts at 0 and ticks every 30 s, which changes the triple so distinctUntilChanged lets
        // it through. Only playing states pass the filter, and debounce waits for 2 s of quiet. So
        // while playing, the handler runs about 2 s after each change and then roughly every 30 s.
        streamStatusDisposable = Observable.combineLatest(iPlayer.switchMap { it.isPlaying() }, player.isContentOpened(), Observable.interval(0, 30, TimeUnit.SECONDS),
                Function3 { isPlaying: Boolean, isContentOpened: Boolean, tick: Long ->
                    Triple(isPlaying, isContentOpened, tick)
                }
        )
                .distinctUntilChanged()
                .filter {
                    it.first
                }
                .debounce(2, TimeUnit.SECONDS)
                .subscribe({ response ->
                    if (response.second) {
                        // Content is open, so streaming is started on every tick that gets through
                        // the filter and debounce.
                        Timber.d("startStreaming")
                        streamingManager.startStreaming()
                    } else {
                        Timber.d("streamingPaused.onNext(ui): %s", streamingManager.isStreamingPaused)
                        // Content not open: only a stream that is not paused re-publishes its
                        // quality, taking threeBarsStreamingQuality when set and streamingQuality
                        // otherwise, then emits false on streamingPaused.
                        if (!streamingManager.isStreamingPaused) {

                            streamingManager.streamContentSubject.value?.let { contentType ->
                                streamingManager.threeBarsQualitySubject.onNext(contentType.threeBarsStreamingQuality.value?: contentType.streamingQuality)
                            }

                            streamingManager.streamingPaused.onNext(false)
                        }
                    }
                }, {
                    Timber.e(it.localizedMessage)
                }).addTo(compositeDisposable)

        parentalControlDisposable?.dispose()
        // Temporary parental-control grants go to parentControlConsumer; an error with a message
        // is reported through onCriticalError, and one without a message is dropped.
        parentalControlDisposable = parentalControlManager.temporaryGrantedFskLevel
                .subscribeOn(Schedulers.computation())
                .subscribe(parentControlConsumer, { error ->
                    error.localizedMessage?.let { errorMsg ->
                        onCriticalError(errorMsg)
                    }
                }).addTo(compositeDisposable)

    }
}
