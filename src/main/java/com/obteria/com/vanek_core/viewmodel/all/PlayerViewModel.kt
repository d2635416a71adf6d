package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.Pair
import kotlin.Triple

class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * This is the Application instance, so keeping it for the life of the view model does not hold
     * on to an Activity.
     */
    private val context: Context = application

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so setup must run before first use.
     */
    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>

    private lateinit var customPlayerSetupDelegate: PublishSubject<Boolean>

    private lateinit var iPlayer: BehaviorSubject<IPlayer>

    private lateinit var showMobilePlayer: PublishSubject<StreamingContentType>

    private val playPauseSaving: Long = 0L

    private var customPlayer: CustomPlayer? = null

    private lateinit var placeholderPlayer: PlayerImpl


    /*
    Feeds of content
     */
    private var program: MutableLiveData<ProgramEntry.Epg>? = null
    /**
     * This stays null until created, so every access has to handle the null case.
     */
    private var channel: MutableLiveData<ChannelData>? = null
    /**
     * An empty MutableLiveData returns null from getValue, and observers are not called until the
     * first value is set. This applies to every holder here built with no argument.
     */
    private val channels: MutableLiveData<List<ChannelData>> = MutableLiveData()
    private var channelProgramData: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>>? =
        null
    /**
     * These holders are var, so reassigning one leaves any observer still attached to the old
     * instance, and it stops receiving updates. Replace values with setValue or postValue rather
     * than swapping the object.
     */
    private var isUserSeeking: MutableLiveData<Boolean> = MutableLiveData()
    private var isPlaying: MutableLiveData<Boolean> = MutableLiveData()
    private var isPortrait: MutableLiveData<Boolean> = MutableLiveData()
    private var streamingSeekbarData: MutableLiveData<StreamingSeekbar> = MutableLiveData()

    private val channelSorter: MutableLiveData<String> = MutableLiveData()
    private val widgetVisibility: MutableLiveData<Int> = MutableLiveData()
    private val isBuffering: MutableLiveData<Boolean> = MutableLiveData()
    private val textViewTimeProgress: MutableLiveData<String> = MutableLiveData()
    private val textViewTimeDuration: MutableLiveData<String> = MutableLiveData()
    private val textViewTimeStart: MutableLiveData<String> = MutableLiveData()
    private val seekbarProgress: MutableLiveData<Int> = MutableLiveData()
    private val seekbarSecondaryProgress: MutableLiveData<Int> = MutableLiveData()
    private val seekbarProgressMax: MutableLiveData<Int> = MutableLiveData()
    private val isPlayerMinimized: MutableLiveData<Boolean> = MutableLiveData()
    private val playerState: MutableLiveData<VOOSMPType.VO_OSMP_STATE> = MutableLiveData()
    private val error: MutableLiveData<Throwable> = MutableLiveData()
    private val aspectRatio: MutableLiveData<Double> = MutableLiveData()
    private val contentType: MutableLiveData<StreamingContentType> = MutableLiveData()
    private val isPlayerActivityOpened: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * A PublishSubject delivers only events emitted after subscription. A close request sent
     * before anyone subscribes is dropped, not replayed.
     */
    private val closePlayerEvent: PublishSubject<Boolean> = PublishSubject.create()

    private val maxSeekProgress: MutableLiveData<Float> = MutableLiveData()
    private val minSeekProgress: MutableLiveData<Float> = MutableLiveData()
    private val posSeekProgress: MutableLiveData<Float> = MutableLiveData()
    private val absoluteMinSeekProgress: MutableLiveData<Float> = MutableLiveData()
    private val liveMarkerIsVisible: MutableLiveData<Boolean> = MutableLiveData()
    private val isUserZapping: MutableLiveData<Boolean> = MutableLiveData()
    private val isLiveAllowed: MutableLiveData<Boolean> = MutableLiveData()
    private val isRestartAllowed: MutableLiveData<Boolean> = MutableLiveData()
    private val isPlayingInTimeShift: MutableLiveData<Boolean> = MutableLiveData()

    private val playPauseVisibility: MutableLiveData<Int> = MutableLiveData()
    private val widgetSeekingBackwardVisibility15: MutableLiveData<Int> = MutableLiveData()
    private val widgetSeekingBackwardVisibility60: MutableLiveData<Int> = MutableLiveData()
    private val widgetSeekingForwardVisibility15: MutableLiveData<Int> = MutableLiveData()
    private val widgetSeekingForwardVisibility60: MutableLiveData<Int> = MutableLiveData()
    private val widgetLiveTextVisibility: MutableLiveData<Int> = MutableLiveData()

    /**
     * Each nullable Disposable field holds at most one subscription and is null when none has
     * started. Assigning a new one does not dispose the previous subscription, so dispose the old
     * one first or it keeps running.
     */
    private var resumeTimerDisposable: Disposable? = null
    private lateinit var streamingManager: StreamingManager
    private lateinit var uiManager: UIManager

    /**
     * Once a CompositeDisposable is disposed, anything added to it later is disposed at once. Use
     * clear() when subscriptions must be added again afterwards.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val isInRemoteMode: MutableLiveData<Boolean> = MutableLiveData()

    private val remoteConnectedDeviceName: MutableLiveData<String> = MutableLiveData()
    private val hideThumbnail: MutableLiveData<Boolean> = MutableLiveData()
    private val thumbnailPreview: MutableLiveData<String> = MutableLiveData()

    private lateinit var parentalControlManager: ParentalControlManager
    private lateinit var programRepository: ProgramRepository

    private lateinit var channelDataRepository: ChannelDataRepository
    private lateinit var recordingRepository: RecordingRepository

    private lateinit var settingsRepository: SettingsRepository
    private lateinit var rightsRepository: RightsRepository

    private lateinit var chromeCastPlayer: ChromeCastPlayer
    private lateinit var stbPlayer: StbPlayer

    private lateinit var seekPositionDate: BehaviorSubject<SeekPositionDate>
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>

    private lateinit var resetSeekDiffValue: PublishSubject<Boolean>

    private lateinit var timerOfFiveSeconds: Single<Long>

    /**
     * Stays 0 until a restart duration is assigned.
     */
    private var instantRestartProgramDuration: Int = 0

    private val playerAssets: MutableLiveData<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>> =
        MutableLiveData()


    /**
     * This is separate from compositeDisposable. Disposing one leaves the subscriptions held by
     * the other running.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    private lateinit var zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry>>>
    private lateinit var endOfFileEvent: MutableLiveData<StreamingContentType>
    private lateinit var isRadioAnimationEnabled: MutableLiveData<Boolean>

    private lateinit var parentalControlCompletable: Completable
    private lateinit var adultControlCompletable: Completable
    private lateinit var parentControlConsumer: Consumer<Int>
    private lateinit var streamContentConsumer: Consumer<StreamingContentType>
    private var streamContentDisposable: Disposable? = null


    private var seekingDiff: Int = 0

    /**
     * Null until the device type is known, so callers must handle the null case.
     */
    private var deviceType: DeviceType? = null

    private var deviceTypeDisposable: Disposable? = null

    private var skipFirstSeekPositionDate: Boolean = false

    private var switchedStreamDuringPlayback: Boolean = false


    /**
     * Created with no initial value, so subscribers get nothing until the first onNext. After
     * that, each new subscriber immediately receives the most recent content type.
     */
    private val zapperContent: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()

    private var timerOfFiveSecondsDisposable: Disposable? = null

    private var smoothSeekbarDisposable: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null

    private var assetsDisposable: Disposable? = null
    private var pvrWatchTimeTimerDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var streamingAccess: StreamingAccess? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var timeCalcConsumer: Consumer<Long>? = null
    private var timeProgressDisposable: Disposable? = null
    private var uiUpdateObserver: Disposable? = null


    /**
     * Error identifiers, each string equal to its constant name. Compare them by value with ==.
     */
    companion object {
        const val PARENTAL_LOCKED_ERROR: String = "PARENTAL_LOCKED_ERROR"
        const val ADULT_LOCKED_ERROR: String = "ADULT_LOCKED_ERROR"
    }
}
