/*
 * Connects the active player, the streaming manager and the repositories to the screen by turning
 * their Rx streams into LiveData fields. The player in use is held in the iPlayer subject: the
 * init block fills it from streamingManager.iPlayerSubject when that already has a value, and with
 * a CustomPlayer otherwise. Player-specific streams are read through switchMap, so replacing the
 * player moves those subscriptions to the new one. Stream content, channel lists, connectivity and
 * settings feed further subscriptions that post UI state. Every subscription made in init is added
 * to compositeDisposable, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.VanekCore
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The LiveData fields are written with postValue, which hands each value to the main thread, so
 * emissions from io-scheduled chains can update them directly.
 */
class PlayerViewModel(
    app: Application,
    private val uiManager: UIManager,
    private val parentalControlManager: ParentalControlManager,
    val streamingManager: StreamingManager,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    val settingsRepository: SettingsRepository,
    private val rightsRepository: RightsRepository,
    private val chromeCastPlayer: ChromeCastPlayer,
    private val stbPlayer: StbPlayer
) : AndroidViewModel(app) {
    companion object

    private val context: Context = app.applicationContext
    private val isLiveStreaming = BehaviorSubject.createDefault(false)
    private val customPlayerSetupDelegate = PublishSubject.create<Boolean>()
    private val seekPositionDate = BehaviorSubject.createDefault(SeekPositionDate(null))
    private val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()
    private val zapperContent = BehaviorSubject.create<StreamingContentType>()
    private val resetSeekDiffValue = PublishSubject.create<Boolean>()
    /**
     * As a BehaviorSubject it replays the latest player to new subscribers. Subscribers added
     * after the first onNext in init still get the current player at once, while those added
     * earlier receive it when it is pushed.
     */
    private val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()
    private val showMobilePlayer = PublishSubject.create<StreamingContentType>()
    private val playPauseSaving = 3000L
    /**
     * Single.timer is cold, so each subscriber starts its own five-second countdown rather than
     * sharing one.
     */
    private val timerOfFiveSeconds = Single.timer(5, TimeUnit.SECONDS)

    /**
     * Used as the player only when streamingManager has no player yet when this view model is
     * created.
     */
    private var customPlayer: CustomPlayer = CustomPlayer(streamingManager)
    private val placeholderPlayer: PlayerImpl = PlayerImpl(streamingManager)

    var program: MutableLiveData<ProgramEntry.Epg> = MutableLiveData()
    var channel: MutableLiveData<ChannelData> = MutableLiveData()
    var isUserSeeking: MutableLiveData<Boolean> = MutableLiveData()
    val channelSorter: MutableLiveData<String> = MutableLiveData()
    val widgetVisibility: MutableLiveData<Int> = MutableLiveData()
    val isInRemoteMode: MutableLiveData<Boolean> = MutableLiveData()
    val isBuffering: MutableLiveData<Boolean> = MutableLiveData()
    val textViewTimeProgress: MutableLiveData<String> = MutableLiveData()
    val textViewTimeDuration: MutableLiveData<String> = MutableLiveData()
    val textViewTimeStart: MutableLiveData<String> = MutableLiveData()
    /**
     * Starts as false so observers see a stopped state before the player's isPlaying stream emits.
     */
    var isPlaying: MutableLiveData<Boolean> = MutableLiveData(false)
    var isPortrait: MutableLiveData<Boolean> = MutableLiveData()
    val seekbarProgress: MutableLiveData<Int> = MutableLiveData()
    val seekbarSecondaryProgress: MutableLiveData<Int> = MutableLiveData()
    val seekbarProgressMax: MutableLiveData<Int> = MutableLiveData()
    val isPlayerMinimized: MutableLiveData<Boolean> = MutableLiveData()
    val playerState: MutableLiveData<VOOSMPType.VO_OSMP_STATE> = MutableLiveData()
    val error: MutableLiveData<Throwable> = MutableLiveData()
    val aspectRatio: MutableLiveData<Double> = MutableLiveData()
    val channels: MutableLiveData<List<ChannelData>> = MutableLiveData()
    var channelProgramData: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>> = MutableLiveData()
    val endOfFileEvent: MutableLiveData<StreamingContentType> = MutableLiveData()
    val isRadioAnimationEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val contentType: MutableLiveData<StreamingContentType> = MutableLiveData()
    val thumbnailPreview: MutableLiveData<String> = MutableLiveData()
    val hideThumbnail: MutableLiveData<Boolean> = MutableLiveData()
    val remoteConnectedDeviceName: MutableLiveData<String> = MutableLiveData()
    var streamingSeekbarData: MutableLiveData<StreamingSeekbar> = MutableLiveData()
    val playerAssets: MutableLiveData<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>> = MutableLiveData()
    val isPlayerActivityOpened: MutableLiveData<Boolean> = MutableLiveData()
    val closePlayerEvent = PublishSubject.create<Boolean>()
    val maxSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val minSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val posSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val absoluteMinSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val liveMarkerIsVisible: MutableLiveData<Boolean> = MutableLiveData()
    val isUserZapping: MutableLiveData<Boolean> = MutableLiveData(false)
    val isLiveAllowed: MutableLiveData<Boolean> = MutableLiveData(false)
    val isRestartAllowed: MutableLiveData<Boolean> = MutableLiveData(false)
    val isPlayingInTimeShift: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Public so other code can attach subscriptions that are meant to end when this view model is
     * cleared.
     */
    val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()
    val playPauseVisibility: MutableLiveData<Int> = MutableLiveData()
    val widgetSeekingBackwardVisibility15: MutableLiveData<Int> = MutableLiveData()
    val widgetSeekingBackwardVisibility60: MutableLiveData<Int> = MutableLiveData()
    val widgetSeekingForwardVisibility15: MutableLiveData<Int> = MutableLiveData()
    val widgetSeekingForwardVisibility60: MutableLiveData<Int> = MutableLiveData()
    val widgetLiveTextVisibility: MutableLiveData<Int> = MutableLiveData()
    /**
     * Holds the stream-content subscription made in init so that it can be disposed before a new
     * one replaces it.
     */
    private var streamContentDisposable: Disposable? = null

    /**
     * combineLatest emits nothing until both the channel list and the now-playing map have
     * emitted, then emits again on each change. Programs are looked up by channel.identification,
     * and channels without an entry get ProgramEntry.None. Example: channels A (order 2) and B
     * (order 1) with only A in the map give [(B, None), (A, A's program)].
     */
    private val zapperObservable =
            Observable.combineLatest(channelDataRepository.tvChannels, programRepository.programNow(),
                    BiFunction<List<ChannelData>, Map<String, ProgramEntry.Epg>, List<Pair<ChannelData, ProgramEntry>>> { channels, mapProgram ->
                        channels.map { channel ->
                            (mapProgram[channel.identification])?.let { Pair(channel, it) } ?: Pair(channel, ProgramEntry.None(channel))
                        }.sortedBy { it.first.order }
                    })

    /**
     * Completable.create defers checkParentalControl until something subscribes, and each new
     * subscription runs the check again. The Completable on the next line works the same way for
     * checkAdultControl.
     */
    private val parentalControlCompletable: Completable = Completable.create { checkParentalControl(it) }

    private val adultControlCompletable: Completable = Completable.create { checkAdultControl(it) }

    /**
     * Wrapping these methods as Consumers lets them be passed straight to subscribe calls.
     */
    private val parentControlConsumer: Consumer<Int> = Consumer { onParentControlResult(it) }

    private val streamContentConsumer: Consumer<StreamingContentType> = Consumer { onStreamContentChanged(it) }

    init {
        Timber.e("INIT PlayerViewModel, $this")
        // Seeking starts as not in progress, so seek-related UI begins in its idle state.
        this.isUserSeeking.postValue(false)
        // switchMap disposes the previous player's inner stream when a new player arrives, so a
        // replaced player can no longer post into the LiveData.
        iPlayer.switchMap { it.hideThumbnail() }.subscribe { hideThumbnail.postValue(it) }.addTo(compositeDisposable)
        iPlayer.switchMap { it.remoteDeviceName() }.subscribe { remoteConnectedDeviceName.postValue(it) }.addTo(compositeDisposable)

        // Only a true emission triggers updateAssetSelection; false emissions are ignored.
        iPlayer.switchMap {
            it.isTracksAvailable()
        }.subscribe {
            if (it) updateAssetSelection()
        }.addTo(compositeDisposable)

        // This runs after the three switchMap subscriptions above, so they receive the chosen
        // player as soon as it is pushed here.
        if (streamingManager.iPlayerSubject.hasValue()) {
            streamingManager.iPlayerSubject.value?.let {
                iPlayer.onNext(it)
            }
        } else {
            iPlayer.onNext(customPlayer)
        }

        // Because the subject replays its value, a ChromeCastPlayer that is already current
        // switches the view to full screen right away, not only on a later change of player.
        iPlayer.subscribe {
            Timber.d("appPlayer chromeCast subscription in PlayerVM emitted")

            if (it is ChromeCastPlayer) {
                onFullScreenButtonClick(true)
            }
        }.addTo(compositeDisposable)

        // Initial layout: the widget is hidden and the player is not minimized.
        widgetVisibility.postValue(View.INVISIBLE)
        isPlayerMinimized.postValue(false)

        // Each value from parentalControlCheck is subscribed to in turn. Success and failure are
        // only logged, so a failed check does not reach the error LiveData.
        iPlayer.switchMap {
            it.parentalControlCheck()
        }.subscribe {
            it.subscribe({
                Timber.d("parental control check completed")
            }, { error ->
                Timber.e(error, "parental control check failed")
            }).addTo(compositeDisposable)
        }.addTo(compositeDisposable)

        // Only the wrapped throwable (t) is exposed to the UI.
        iPlayer.switchMap { it.errors() }.subscribe { error.postValue(it.t) }.addTo(compositeDisposable)

        streamContentDisposable?.dispose()
        // Each stream content emission goes to onStreamContentChanged through
        // streamContentConsumer.
        streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
        // distinctUntilChanged drops repeats, so a player that emits true, true, false causes only
        // two posts.
        val observableIsPlaying = iPlayer.switchMap {
            it.isPlayingObservable()
        }.distinctUntilChanged().subscribe {
            isPlaying.postValue(it)
            Timber.d("isPlaying observable = ${it}")
        }.addTo(compositeDisposable)

        // debounce posts a buffering state only after it has stayed unchanged for one second. For
        // example, true followed by false 400 ms later posts only false, which keeps short stalls
        // from flashing the loader.
        iPlayer.switchMap {
            Timber.d("observeShowLoading $it")
            it.observeShowLoading()
        }.debounce(1, TimeUnit.SECONDS).subscribe {
            isBuffering.postValue(it)
        }.addTo(compositeDisposable)

        // The content type of the finished stream is posted so observers can tell which stream
        // reached its end.
        val observableStreamCompleted = iPlayer.switchMap {
            it.playbackCompleted()
        }.subscribe {
            Timber.d("streamCompleted $it")
            endOfFileEvent.postValue(it.streamContentType)
        }.addTo(compositeDisposable)

        val observableAspectRatio = iPlayer.switchMap {
            it.aspectRatio()
        }.subscribe {
            aspectRatio.postValue(it)
        }.addTo(compositeDisposable)

        // The channel list is loaded on the io scheduler and published unfiltered. A failure is
        // logged and ends this subscription, so later channel updates are not received.
        val observableTracksAvailable = channelDataRepository.tvChannels
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { channelsList ->
                            Timber.d("channelsListInStream $channelsList")
                            channels.postValue(channelsList)
                        },
                        { Timber.e(it, "Loading tv channels failed") }
                )
                .addTo(compositeDisposable)

        // This subscription only logs the mapping, but it keeps the source active for as long as
        // the view model lives.
        val recordingMappingSubject = recordingRepository.recordingMappingSubject
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { Timber.d("recordingMappingSubject $it") },
                        { Timber.e(it, "Recording mapping unknown error") }
                )
                .addTo(compositeDisposable)

        // The canSeek value is ignored by the combiner. combineLatest still waits for it to emit
        // once before the radio animation flag gets any value, and the flag is true only for radio
        // content that is playing.
        Observable.combineLatest(
                streamingManager.streamContentSubject,
                iPlayer.switchMap { it.observeIsPlaying() },
                iPlayer.switchMap { it.observeCanSeek() },
                Function3 { streamingContent: StreamingContentType, isPlaying: Boolean, _: Boolean ->
                    streamingContent is StreamingContentType.Radio && isPlaying
                }).subscribeOn(Schedulers.io()).subscribe { isRadioAnimationEnabled.postValue(it) }
                .addTo(compositeDisposable)

        // On a mobile connection the stored quality is only logged. On any other connection type
        // clearMobileNetworkBitrate is called, and this is repeated each time connectivity or the
        // quality setting emits.
        Observable.combineLatest(settingsRepository.mobileNetworkBitrate,
                ReactiveNetwork.observeNetworkConnectivity(context),
                BiFunction { userMobileNetworkQuality: StreamingSettingQuality, connectivity: Connectivity ->
                    userMobileNetworkQuality to connectivity
                }).subscribe({ (userMobileNetworkQuality, connectivity) ->
                    if (connectivity.type() == ConnectivityManager.TYPE_MOBILE) {
                        Timber.i("User is on cellular network, mobile network quality from settings: $userMobileNetworkQuality")
                    } else {
                        settingsRepository.clearMobileNetworkBitrate()
                    }
                }, { error: Throwable? ->
                    Timber.e(error, "Failed to determine current network connectivity.")
                })
                .addTo(compositeDisposable)

        // Seed the bitrate setting with the stored mobile network quality.
        val mobileNetworkQuality = PrefManager.getInstance(context).mobileNetworkQuality
        settingsRepository.mobileNetworkBitrate.onNext(mobileNetworkQuality)

        // Each new content resets the seekbar. The start is the content's start time in
        // milliseconds, or null when it has no startDateTime, and progress goes back to 0.
        streamingManager.streamContentSubject
                .subscribe(
                        {
                            Timber.d("Stream subscribe $it")
                            streamingSeekbarData.postValue(StreamingSeekbar(it.startDateTime?.millis, isStreamEnded = it.isStreamEnded))
                            seekbarProgress.postValue(0)
                        },
                        {
                            Timber.e(it, "Error observing streamcontentSubject.")
                        }
                )
                .addTo(compositeDisposable)

        compositeDisposable.addAll(
            streamContentDisposable,
            observableIsPlaying,
            observableStreamCompleted,
            observableAspectRatio,
            observableTracksAvailable,
            recordingMappingSubject
        )

        // for every user on TV, preload the data
        if (VanekCore.default?.buildFlavor?.isTV() == true) {
            // A missing VanekCore.default or any non-TV flavor skips the preload, leaving the
            // zapper data to be loaded on demand.
            startLoadingZapperData()
        }

        // streamingManager keeps this lambda, which refers back to this view model, so PVR
        // watch-time updates come through updatePvrWatchTime here.
        streamingManager.setUpdatePvrWatchtimeCallback {
            updatePvrWatchTime()
        }
    }

    /**
     * clear disposes every subscription made in init, so no LiveData is posted after the view
     * model is gone. Unlike dispose, clear leaves the container usable.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
