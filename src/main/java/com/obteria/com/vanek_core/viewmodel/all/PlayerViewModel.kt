/*
 * Drives the player screen. The active IPlayer (local CustomPlayer, StbPlayer or ChromeCastPlayer)
 * is kept in the iPlayer subject, and every per-player stream is reached through switchMap, so
 * swapping the player retargets all derived LiveData. Content arrives through
 * StreamingManager.streamContentSubject. Each item is posted to the UI, checked against parental
 * and adult locks, started on the active player when flagged, and then openPlayer() rebuilds the
 * seekbar, seek-request, device-type, stream-status and parental subscriptions. UI seek requests
 * land in seekPositionDate, are debounced, and getAllowedProgram resolves each one into an
 * in-place seek or a new live, replay or instant-restart stream.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.gms.cast.framework.CastSession
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerAssetSelection
import com.obteria.com.vanek_core.utils.PlayerError
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamCompletedEvent
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.utils.toDateTime
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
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
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber

/**
 * Holds the player UI state as LiveData fed by Rx streams. Every stream that depends on the active
 * player goes through the iPlayer subject, so replacing the player retargets them all.
 *
 * One class built from the pieces PlayerViewModel.kt and .2 to .11: the constructor, fields and
 * init of .2 (init helpers of .4 and .5), the methods of .3 to .11, and openPlayer() of .7 with the
 * seek handling of .8. The pieces that still hold a variant not built here stay out of the build
 * (see the README).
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

    /**
     * Static helpers that the instance's Rx subscriptions call with the view model passed in. They
     * read and write its private fields through that parameter, so they always act on the same
     * state as the instance methods.
     */
    companion object {
        const val PARENTAL_LOCKED_ERROR: String = "PARENTAL_LOCKED_ERROR"
        const val ADULT_LOCKED_ERROR: String = "ADULT_LOCKED_ERROR"

        /**
         * Each channel is paired with the first program whose channel equals the channel's
         * systemName. A channel without such a program gets null, and programs of channels not in
         * the list are dropped. The result keeps the order of channelData, which the zapper list
         * relies on.
         */
        private fun zapperPairs(channelData: List<ChannelData>, programs: List<ProgramEntry>): List<Pair<ChannelData, ProgramEntry?>> {
            return channelData.map { channel ->
                Pair(channel, programs.find { program -> program.channel == channel.systemName })
            }
        }

        /**
         * Runs when the Completable built from it is subscribed, so it sees the content current at
         * that moment. A granted level of exactly -1 completes at once. Otherwise the content's
         * parentalRating (0 when there is no content) is compared with the granted level, taken as
         * 18 when unset. For example, rating 16 against level 12 fails with PARENTAL_LOCKED_ERROR,
         * and rating 16 with no level set completes.
         */
        private fun parentalControlCheck(viewModel: PlayerViewModel, emitter: CompletableEmitter) {
            val parentalControlLock = viewModel.parentalControlManager.temporaryGrantedFskLevel.value

            if (parentalControlLock != null && parentalControlLock == -1) {
                emitter.onComplete()
                return
            }

            val parentRating = viewModel.streamingManager.streamContentSubject.value?.parentalRating
                    ?: 0
            val activeParentalValue = viewModel.parentalControlManager.temporaryGrantedFskLevel.value
                    ?: 18

            if (parentRating > activeParentalValue) {
                emitter.onError(Throwable("PARENTAL_LOCKED_ERROR"))
            } else {
                emitter.onComplete()
            }
        }

        /**
         * With no content the check passes. Adult content that has not been proofed fails with
         * ADULT_LOCKED_ERROR. The retry and unlock methods match this exact message text to decide
         * how to restart.
         */
        private fun adultControlCheck(viewModel: PlayerViewModel, emitter: CompletableEmitter) {
            val streamingContent = viewModel.streamingManager.streamContentSubject.value
            if (streamingContent == null) {
                emitter.onComplete()
                return
            }

            if (streamingContent.isAdult && !streamingContent.isAlreadyProofed) {
                emitter.onError(Throwable("ADULT_LOCKED_ERROR"))
            } else {
                emitter.onComplete()
            }
        }

        /**
         * Consumer for the watch-time Single's subscribe(BiConsumer). It only logs: a response
         * means the update was sent, and a throwable means it failed.
         */
        private fun updatePvrWatchTimeDone(response: Response<*>?, throwable: Throwable?) {
            if (response != null) {
                Timber.d("updateWatchTime done!")
            }

            if (throwable != null) {
                Timber.e(throwable, "updateWatchTime failed")
            }
        }

        /**
         * Runs on each temporaryGrantedFskLevel emission while openPlayer's subscription is
         * active, so lowering the level stops current playback. Unlike parentalControlCheck, it
         * reads the rating from the contentType LiveData and applies no default level. For
         * example, rating 18 against level 16 posts PARENTAL_LOCKED_ERROR and stops the player,
         * while level -1 skips the check.
         */
        private fun parentControlConsumer(viewModel: PlayerViewModel, parentalControlLock: Int?) {
            if (parentalControlLock != null && parentalControlLock == -1) {
                return
            }

            val parentRating = viewModel.contentType.value?.parentalRating
                    ?: 0

            if (parentRating > parentalControlLock!!) {
                Timber.e("throw PARENTAL_CONTROL_ERROR")
                viewModel.error.postValue(Throwable("PARENTAL_LOCKED_ERROR"))
                viewModel.player.stop()
            }

        }

        /**
         * Handles every content that streamContentSubject emits. It updates the instant-restart
         * bookkeeping and the LiveData, then runs the parental and adult checks on io and returns
         * to the main thread. On success it refreshes the live and restart flags, starts playback
         * when shouldBeStarted is set, seeds the seekbar unless the stream was switched
         * mid-playback, and rebuilds the openPlayer subscriptions. On failure it stops the player
         * and posts the error. Both branches clear switchedStreamDuringPlayback, so that flag
         * covers one emission only.
         */
        private fun streamContentConsumer(viewModel: PlayerViewModel, streamContent: StreamingContentType) {

            // The local player's timer is stopped for a fresh load; content that reuses the loaded
            // playlist keeps it running.
            if (viewModel.player == viewModel.customPlayer && !streamContent.withOutLoadingPlaylist) {
                viewModel.customPlayer?.stopTimer()
            }

            // A pending auto-resume from an earlier pause was computed for the previous content,
            // so it is cancelled here.
            viewModel.resumeTimerDisposable?.dispose()

            if (streamContent is StreamingContentTypeTv) {
                // The instant-restart duration is latched as the longer of the program and
                // fallback EPG durations in seconds; for example 3600 and 3900 give 3900.
                // Auto-started content keeps the latched value. Any other TV content that is not
                // auto-started resets it to 0, including a second instant restart while a value is
                // held, so the next one latches it again.
                if (streamContent.instantRestart && viewModel.instantRestartProgramDuration == 0) {
                    viewModel.instantRestartProgramDuration = Math.max(streamContent.program?.duration
                            ?: 0, streamContent.program?.fallbackEPG?.duration ?: 0)
                } else if (!streamContent.isAutoStarted) {
                    viewModel.instantRestartProgramDuration = 0
                }
            }

            // Posted for every content, Off and locked ones included, so the UI and
            // parentControlConsumer see the new rating even when the checks fail.
            viewModel.contentType.postValue(streamContent)

            // Auto-started content leaves isLiveStreaming as it was, so an automatic follow-on
            // program does not change live state.
            if (!streamContent.isAutoStarted) {
                Timber.e("streamContentConsumer, content = $streamContent")
                viewModel.isLiveStreaming.onNext(streamContent.isLiveStreaming)
            }

            // updateSeekbar reads zapperContent's current value, so the seekbar follows this
            // content from now on.
            viewModel.zapperContent.onNext(streamContent)

            when (streamContent) {
                is StreamingContentTypeTv -> {
                    viewModel.program.postValue(streamContent.program)
                    viewModel.channel.postValue(streamContent.channel)

                    // The thumbnail is the EPG image base URL plus the program's image, or an
                    // empty string without an image. It is left unchanged when the playlist is
                    // reused or the stream was switched for a seek, so the preview does not flash
                    // during such switches.
                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(streamContent.program?.image?.let { PrefManager.getInstance(viewModel.context).epgImageUrl + it } ?: "")
                    }

                    Timber.e("streamContentConsumer, type = tv")
                }

                is StreamingContentTypeRadio -> {
                    viewModel.program.postValue(streamContent.program)
                    viewModel.channel.postValue(streamContent.channel)

                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(streamContent.program?.image?.let { PrefManager.getInstance(viewModel.context).epgImageUrl + it } ?: "")
                    }

                    Timber.e("streamContentConsumer, type = radio")

                }

                is StreamingContentTypeRecording -> {
                    if (!streamContent.withOutLoadingPlaylist && !viewModel.switchedStreamDuringPlayback) {
                        viewModel.thumbnailPreview.postValue(PrefManager.getInstance(viewModel.context).epgImageUrl + streamContent.recording.image)
                    }

                    // Recordings are always restartable. checkIfRestartIsAllowed posts the same
                    // value again after the checks pass.
                    viewModel.isRestartAllowed.postValue(true)

                    Timber.e("streamContentConsumer, content: name = ${streamContent.recording.name}, type = recording")
                }

                else -> {}
            }

            // andThen subscribes the adult check only after the parental one completes, so a
            // parental lock is reported ahead of an adult lock. Both Completables read
            // streamContentSubject when subscribed, not the streamContent passed here.
            viewModel.parentalControlCompletable.andThen(viewModel.adultControlCompletable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        viewModel.checkIfLiveIsAllowed(streamContent)
                        viewModel.checkIfRestartIsAllowed(streamContent)

                        Timber.e("checkStreamingRightsCompletable, streamContent.shouldBeStarted = ${streamContent.shouldBeStarted}")

                        // Off content is never handed to the player, even when flagged to start.
                        if (streamContent.shouldBeStarted && streamContent !is StreamingContentTypeOff) {
                            viewModel.iPlayer.value?.startPlayback(streamContent)
                        }

                        if (!viewModel.switchedStreamDuringPlayback) {

                            // A live stream's seekbar position starts at now, and any other
                            // content starts at its seekbar start date. The seekbar goes into the
                            // player's streamingSeekbar, which openPlayer forwards into
                            // streamSeekBarData.
                            val startDateForSeekbar = streamContent.startDateForSeekbar
                            val endDateForSeekbar = streamContent.endDateForSeekbar

                            val streamingSeekbar = StreamingSeekbar(startDateForSeekbar, endDateForSeekbar,
                                    if (streamContent.isLiveStreaming) DateTime.now() else streamContent.startDateForSeekbar,
                                    streamContent.startDateForSeekbar)
                            viewModel.player.streamingSeekbar.onNext(streamingSeekbar)
                        }

                        // openPlayer disposes its previous subscriptions before creating new ones,
                        // so calling it for each content keeps a single set.
                        viewModel.openPlayer()
                        viewModel.switchedStreamDuringPlayback = false

                        Timber.e("checkStreamingRightsCompletable")
                    }, { throwable ->
                        Timber.e("righterror postvalue ${throwable.localizedMessage}")
                        // On a lock or check failure the stream is stopped before the error is
                        // posted, so the UI can offer retry or unlock on a stopped player.
                        viewModel.player.stop()
                        viewModel.error.postValue(throwable)
                        viewModel.switchedStreamDuringPlayback = false
                    }).addTo(viewModel.compositeDisposable)
        }

        /**
         * Selectors and posters for the init switchMaps. Each selector picks one stream of the
         * given player, and each poster copies its value into a LiveData.
         */
        private fun hideThumbnailSource(it: IPlayer) = it.hideThumbnail

        private fun postHideThumbnail(viewModel: PlayerViewModel, hideThumbnail: Boolean?) {
            viewModel.hideThumbnail.postValue(hideThumbnail)
        }

        private fun remoteDeviceNameSource(it: IPlayer) = it.remoteDeviceName

        private fun postRemoteDeviceName(viewModel: PlayerViewModel, deviceName: String?) {
            viewModel.remoteConnectedDeviceName.postValue(deviceName)
        }

        /**
         * Every play-state change disposes the watch-time timer. It is started again only while a
         * recording plays, so a paused or non-recording stream stops reporting. Asset selection is
         * requested again on each change, because the track lists can change with playback.
         */
        private fun onPlayingChanged(viewModel: PlayerViewModel, isPlaying: Boolean) {

            viewModel.pvrWatchTimeTimerDisposable?.dispose()

            if (viewModel.streamingManager.streamContentSubject.value is StreamingContentTypeRecording) {
                if (isPlaying) {
                    viewModel.pvrWatchTimeTimerDisposable = viewModel.startPvrWatchTimeTimer()
                }
            }

            viewModel.requestPlayerAssetSelection()
        }

        /**
         * Publishes the new player to StreamingManager first, then sets isInRemoteMode: true for
         * Chromecast and set-top box, false for the local player. A player of none of these types
         * leaves the flag unchanged.
         */
        private fun onPlayerChanged(viewModel: PlayerViewModel, player: IPlayer) {

            viewModel.streamingManager.iPlayerSubject.onNext(player)

            when (player) {
                is ChromeCastPlayer -> {
                    Timber.e("ChromeCastPlayer")
                    viewModel.isInRemoteMode.postValue(true)
                }

                is StbPlayer -> {
                    Timber.e("StbPlayer")
                    viewModel.isInRemoteMode.postValue(true)
                }

                is CustomPlayer -> {
                    Timber.e("CustomPlayer")
                    viewModel.isInRemoteMode.postValue(false)
                }
            }
        }

        private fun playerCompletableSource(it: IPlayer) = it.playerCompletable

        /**
         * A null Completable is skipped. Success does nothing. An error is posted to the error
         * LiveData, where the UI reacts to it like any other playback error.
         */
        private fun openPlayerCompletable(viewModel: PlayerViewModel, it: Completable?) {
            it?.subscribeOn(Schedulers.io())
                    ?.subscribe({
                    }, { throwable ->
                        Timber.e("openPlayer, completable error = ${throwable.localizedMessage}")
                        viewModel.error.postValue(throwable)
                    })
                    ?.addTo(viewModel.compositeDisposable)
        }

        private fun errorSource(it: IPlayer) = it.error

        private fun postPlayerError(viewModel: PlayerViewModel, it: PlayerError) {
            viewModel.error.postValue(it.t)
        }

        /**
         * Receives only buffering states that held for a second, because of the debounce in init.
         */
        private fun postBuffering(viewModel: PlayerViewModel, isBuffering: Boolean?) {
            viewModel.isBuffering.postValue(isBuffering)
            Timber.e("handleSeekbarProgress, isBufferingObservable = $isBuffering")
        }

        private fun isPlayingSwitchSource(it: IPlayer): Observable<Boolean> {
            Timber.e("iPlayer.switchMap, isPlaying = ${it.isPlaying}")
            return it.isPlaying
        }

        private fun postIsPlaying(viewModel: PlayerViewModel, isPlaying: Boolean?) {
            Timber.e("iPlayer.switchMap.subscribe, isPlaying = $isPlaying")
            viewModel.isPlaying.postValue(isPlaying)
        }

        private fun playCompletedSource(it: IPlayer) = it.playCompletedEvent

        /**
         * A finished recording is posted as endOfFileEvent for the UI to handle. For other
         * content, this waits for the active player's first tDuration value, then asks
         * StreamingManager for the next program. It passes the live and instant-restart flags and
         * whether the event was INJECT_NEXT_EPG_EVENT.
         */
        private fun onStreamCompleted(model: PlayerViewModel, event: StreamCompletedEvent) {
            val content = model.streamingManager.streamContentSubject.value as? StreamingContentType
            if (content is StreamingContentTypeRecording) {
                model.endOfFileEvent.postValue(content)
            } else {
                model.iPlayer
                    .switchMap { it.tDuration }
                    .distinctUntilChanged()
                    .take(1)
                    .subscribe {
                        // Radio and other non-TV content pass false for both flags.
                        val live = (content as? StreamingContentTypeTv)?.live ?: false
                        val instantRestart = (content as? StreamingContentTypeTv)?.instantRestart ?: false
                        model.streamingManager.startNextProgramAction(live, instantRestart, event == StreamCompletedEvent.INJECT_NEXT_EPG_EVENT)
                    }
                    .addTo(model.compositeDisposable)
            }
        }

        private val aspectRatioSource: (IPlayer) -> ObservableSource<Double> = {
            it.aspectRatioObservable
        }

        private fun onAspectRatio(model: PlayerViewModel, d: Double?) {
            model.aspectRatio.postValue(d)
        }

        private fun onChannels(model: PlayerViewModel, list: List<ChannelData>?) {
            model.channels.postValue(list)
        }

        /**
         * Channel load failures are only logged; channels keeps its previous value.
         */
        private fun onChannelsFailed(e: Throwable) {
            Timber.e("tv channel fetch failed")
        }

        private fun onSwitchFailed(e: Throwable) {
            Timber.e(e.localizedMessage ?: "Unknown error")
        }

        private val isPlayingSource: (IPlayer) -> ObservableSource<Boolean> = {
            it.isPlaying
        }

        private val isBufferingSource: (IPlayer) -> ObservableSource<Boolean> = {
            it.isBufferingObservable
        }


        /**
         * Radio animates only while it plays and is not buffering. For example, radio that is
         * playing but buffering gives false, and TV always gives false.
         */
        private val isRadioAnimated: (StreamingContentType, Boolean, Boolean) -> Boolean = { content, isPlaying, isBuffering ->
            content is StreamingContentTypeRadio && isPlaying && !isBuffering
        }

        private fun onRadioAnimation(model: PlayerViewModel, b: Boolean ?) {
            model.isRadioAnimationEnabled.postValue(b)
        }

        private fun zipQuality(streamingSetting: StreamingSettingQuality, connectivity: Connectivity):
                Pair<StreamingSettingQuality, Connectivity> {
            return Pair(streamingSetting, connectivity)
        }

        /**
         * The stored mobile quality is applied only when Util reports a mobile connection at the
         * time of the emission. Any other network forces HIGH. Both the setting and the
         * connectivity changes trigger this re-evaluation.
         */
        private fun onQualityChanged(model: PlayerViewModel, pair: Pair<StreamingSettingQuality, Connectivity>) {
            val (streamingSetting, connectivity) = pair
            if (Util.hasMobileNetworkConnection(model.context)) {
                model.player.changeQuality(streamingSetting)
            } else {
                model.player.changeQuality(StreamingSettingQuality.HIGH)
            }
        }

        private fun onQualityFailed(e: Throwable) {
            Timber.e(e)
        }

        /**
         * showMobilePlayer fires only for content the user started. Off content and auto-started
         * follow-on content do not reopen the player.
         */
        private fun onContentStarted(model: PlayerViewModel, type: StreamingContentType) {
            if (type !is StreamingContentTypeOff) {
                if (!type.isAutoStarted) {
                    Timber.e("shouldBeStarted = ${type.shouldBeStarted}, showPlayer!!!")
                    model.showMobilePlayer.onNext(type)
                }
            }
        }

        private fun onContentFailed(e: Throwable) {
            Timber.e(e.localizedMessage ?: "Failed to: streamingManager.streamContentSubject.subscribe")
        }
    }

    /**
     * Result of getAllowedProgram: the channel and program to play, whether they came from the
     * sub-channel and fallback EPG chain, and the kind of stream. When nothing is allowed, channel
     * and program are null and the type is NONE.
     */
    data class AllowedProgram(
        val channel: ChannelData?,
        val program: ProgramEntry.Epg?,
        val isFallback: Boolean = false,
        val programType: ProgramType
    )

    /**
     * Kind of stream getAllowedProgram allows. Seek and play handling start the matching stream or
     * seek in place by this value.
     */
    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        INSTANT_RESTART
    }

    /**
     * Direction of a requested position relative to the seekbar position, used by
     * isInstantRestartAllowed to choose which pause-seek flag applies.
     */
    enum class SeekDirection {
        BACKWARD,
        NONE,
        FORWARD
    }

    private val context: Context = app.applicationContext

    //region vars
    var resumeTimerDisposable: Disposable? = null

    var seekingDiff: Int = 0

    var streamingAccess: StreamingAccess? = null

    /**
     * Whether the UI treats playback as at the live edge. Seeks and content changes set it, and
     * updateSeekbar waits until it has a value.
     */
    val isLiveStreaming: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    val customPlayerSetupDelegate: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Pending seek target from the UI. SeekPositionDate(null) is the reset marker that is pushed
     * after each seek is applied or rejected.
     */
    val seekPositionDate: BehaviorSubject<SeekPositionDate> = BehaviorSubject.createDefault(SeekPositionDate(null))
    /**
     * Latest seekbar window and position, forwarded from the player by openPlayer. The visibility
     * getters, seek buttons and pause handling all read its value.
     */
    val streamSeekBarData: BehaviorSubject<StreamingSeekbar> = BehaviorSubject.create()
    /**
     * Content for the seekbar; updateSeekbar reads only its current value.
     */
    val zapperContent: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()
    /**
     * Fires after each seek is applied or rejected, so listeners can reset their accumulated seek
     * offset.
     */
    val resetSeekDiffValue: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Active player. The init switchMaps follow it, and the setup methods replace it.
     */
    private val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()
    val showMobilePlayer: PublishSubject<StreamingContentType> = PublishSubject.create()
    // getPlayPauseVisibility relies on 0 (no margin before the earliest time).
    private val playPauseSaving: Long = 0L
    /**
     * One Single shared by all fade-outs. Each subscribe starts a fresh five-second timer, so the
     * disposable is what gets cancelled.
     */
    private val timerOfFiveSeconds = Single.timer(5, TimeUnit.SECONDS)

    /**
     * setupCustomPlayer replaces this with a new instance, so the player == customPlayer checks
     * compare against the current local player.
     */
    private var customPlayer: CustomPlayer = CustomPlayer(streamingManager)
    /**
     * Read only when neither iPlayer nor the manager's subject holds a player.
     */
    private val placeholderPlayer: PlayerImpl = PlayerImpl(streamingManager)

    // Own player first, then the manager's player, then the placeholder
    private val player: IPlayer
        get() = iPlayer.value ?: streamingManager.iPlayerSubject.value ?: placeholderPlayer

    /**
     * Program and channel of the current TV or radio content, posted by streamContentConsumer. A
     * recording leaves the previous values in place.
     */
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
    /**
     * Zapper list of channels with their current program. getProgramNow reads it, so it gives null
     * until startLoadingZapperData has loaded data.
     */
    var channelProgramData: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry?>>>> = MutableLiveData()
    val endOfFileEvent: MutableLiveData<StreamingContentType> = MutableLiveData()
    val isRadioAnimationEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val contentType: MutableLiveData<StreamingContentType> = MutableLiveData()
    val thumbnailPreview: MutableLiveData<String> = MutableLiveData()
    val hideThumbnail: MutableLiveData<Boolean> = MutableLiveData()
    val remoteConnectedDeviceName: MutableLiveData<String> = MutableLiveData()
    var streamingSeekbarData: MutableLiveData<StreamingSeekbar> = MutableLiveData()
    val playerAssets: MutableLiveData<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>> = MutableLiveData()
    val isPlayerActivityOpened: MutableLiveData<Boolean> = MutableLiveData()
    val closePlayerEvent: PublishSubject<Boolean> = PublishSubject.create()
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
     * Holds the subscriptions for the view model's life. disposable holds only the zapper refresh
     * timer and its queries; clearDisposables ends both.
     */
    val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()

    private val playPauseVisibility: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingBackwardVisibility15: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingBackwardVisibility60: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingForwardVisibility15: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingForwardVisibility60: MutableLiveData<Int?> = MutableLiveData()
    private val widgetLiveTextVisibility: MutableLiveData<Int?> = MutableLiveData()

    /**
     * Seconds. A value of 0 makes getInstantRestartStartDate use the program's own duration.
     */
    private var instantRestartProgramDuration = 0
    private var pvrWatchTimeTimerDisposable: Disposable? = null
    /**
     * Set before this view model starts another stream for a seek, retry or play.
     * streamContentConsumer then keeps the thumbnail and seekbar, and it clears the flag.
     */
    internal var switchedStreamDuringPlayback = false
    /**
     * Set when a seek starts another stream, and cleared by the first seek emission after it.
     */
    internal var skipFirstSeekPositionDate = false
    private var timerOfFiveSecondsDisposable: Disposable? = null
    private var streamingSeekbarDisposable: Disposable? = null
    private var streamingSeekbarFromPlayerDisposable: Disposable? = null
    private var streamStatusDisposable: Disposable? = null
    private var setPositionAfterSeekingDisposable: Disposable? = null
    private var timeProgressDisposable: Disposable? = null
    private var seekPositionDateDisposable: Disposable? = null
    private var deviceTypeDisposable: Disposable? = null
    private var streamContentDisposable: Disposable? = null
    private var smoothSeekbarDisposable: Disposable? = null
    private var assetsDisposable: Disposable? = null
    private var parentalControlDisposable: Disposable? = null
    private var timeCalcConsumer: Consumer<Long>? = null
    private var uiUpdateObserver: Disposable? = null
    private var deviceType: DeviceType? = null
    //endregion

    /**
     * Pairs every TV channel with its current program (null when it has none). Nothing is emitted
     * until both sources have emitted once.
     */
    private val zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry?>>> =
            Observable.combineLatest(channelDataRepository.tvChannels, programRepository.programNow(),
                    BiFunction<List<ChannelData>, List<ProgramEntry>, List<Pair<ChannelData, ProgramEntry?>>> { channels, programs ->
                        zapperPairs(channels, programs)
                    })

    /**
     * Completable.create defers the check to each subscribe, so every content is checked against
     * the state current at that time.
     */
    private val parentalControlCompletable: Completable = Completable.create { parentalControlCheck(this, it) }

    private val adultControlCompletable: Completable = Completable.create { adultControlCheck(this, it) }

    /**
     * Kept as fields so the retry and unlock paths can subscribe the same consumer again.
     */
    private val parentControlConsumer: Consumer<Int> = Consumer { PlayerViewModel.parentControlConsumer(this, it) }

    private val streamContentConsumer: Consumer<StreamingContentType> = Consumer { PlayerViewModel.streamContentConsumer(this, it) }

    init {
        Timber.e("INIT PlayerViewModel, $this")
        this.isUserSeeking.postValue(false)
        // switchMap drops the previous player's stream each time iPlayer emits, so each LiveData
        // follows only the active player.
        iPlayer.switchMap { hideThumbnailSource(it) }.subscribe { postHideThumbnail(this, it) }.addTo(compositeDisposable)
        iPlayer.switchMap { remoteDeviceNameSource(it) }.subscribe { postRemoteDeviceName(this, it) }.addTo(compositeDisposable)

        // A player already held by StreamingManager is reused, so a new view model continues with
        // a remote or running player. Without one, the local player is used.
        if (streamingManager.iPlayerSubject.hasValue()) {
            streamingManager.iPlayerSubject.value?.let {
                iPlayer.onNext(it)
            }
        } else {
            iPlayer.onNext(customPlayer)
        }

        // iPlayer already holds a value at this point, so this also fires at once for the current
        // player: it is published to streamingManager and sets the remote flag.
        iPlayer.subscribe { onPlayerChanged(this, it) }.addTo(compositeDisposable)

        // Controls start hidden and the player starts maximized.
        widgetVisibility.postValue(View.INVISIBLE)
        isPlayerMinimized.postValue(false)

        // Each player's open Completable is subscribed as it comes; errors reach the error
        // LiveData.
        iPlayer.switchMap { playerCompletableSource(it) }.subscribe { openPlayerCompletable(this, it) }.addTo(compositeDisposable)

        iPlayer.switchMap { errorSource(it) }.subscribe { postPlayerError(this, it) }.addTo(compositeDisposable)

        // Kept in its own field so the retry paths can dispose and resubscribe the consumer. The
        // subject replays its current value to a new subscriber, so resubscribing handles the
        // current content again.
        streamContentDisposable?.dispose()
        streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
        streamingManager.streamContentSubject.subscribe({ onContentStarted(this, it) }, ::onContentFailed).addTo(compositeDisposable)

        // Two isPlaying subscriptions: one posts the isPlaying LiveData, and the other drives the
        // watch-time timer and the asset request.
        iPlayer.switchMap { isPlayingSwitchSource(it) }.distinctUntilChanged().subscribe { postIsPlaying(this, it) }.addTo(compositeDisposable)
        iPlayer.switchMap(isPlayingSource).distinctUntilChanged().subscribe { onPlayingChanged(this, it) }.addTo(compositeDisposable)
        // playerState follows the player: PLAYING, PAUSED while open, else STOPPED (playPlayer() resumes only from PAUSED).
        iPlayer.switchMap { p -> Observable.combineLatest(p.isPlaying, p.isContentOpened, BiFunction { playing: Boolean, opened: Boolean -> if (playing) VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING else if (opened) VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED else VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED }) }.distinctUntilChanged().subscribe { playerState.postValue(it) }.addTo(compositeDisposable)

        // debounce passes a buffering state only after no other state arrived for one second, so
        // brief stalls never reach the UI.
        iPlayer.switchMap(isBufferingSource).debounce(1, TimeUnit.SECONDS).subscribe { postBuffering(this, it) }.addTo(compositeDisposable)

        iPlayer.switchMap { playCompletedSource(it) }.subscribe { onStreamCompleted(this, it) }.addTo(compositeDisposable)

        iPlayer.switchMap(aspectRatioSource).subscribe { onAspectRatio(this, it) }.addTo(compositeDisposable)

        // Channel list used for next and previous zapping, channel index lookup and logos.
        channelDataRepository.tvChannels
                .subscribeOn(Schedulers.io())
                .subscribe({ onChannels(this, it) }, ::onChannelsFailed)
                .addTo(compositeDisposable)

        // Each recording mapping is only logged.
        recordingRepository.recordingMappingSubject
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { Timber.d("recordingMappingSubject $it") },
                        { Timber.e(it, "Recording mapping unknown error") }
                )
                .addTo(compositeDisposable)

        // combineLatest emits only after all three sources have emitted.
        Observable.combineLatest(
                streamingManager.streamContentSubject,
                iPlayer.switchMap(isPlayingSource),
                iPlayer.switchMap(isBufferingSource),
                Function3(isRadioAnimated)
        ).subscribeOn(Schedulers.io()).subscribe({ onRadioAnimation(this, it) }, ::onSwitchFailed)
                .addTo(compositeDisposable)

        // This re-evaluates whenever the setting or connectivity changes: the player gets the
        // user's quality on a mobile network and HIGH otherwise.
        Observable.combineLatest(settingsRepository.mobileNetworkBitrate,
                ReactiveNetwork.observeNetworkConnectivity(context),
                BiFunction(::zipQuality))
                .subscribe({ onQualityChanged(this, it) }, ::onQualityFailed)
                .addTo(compositeDisposable)

        // Seed the bitrate setting with the stored mobile network quality. Pushed after the
        // subscription above is in place, so this value is also combined with the current
        // connectivity.
        val mobileNetworkQuality = PrefManager.getInstance(context).mobileNetworkQuality
        settingsRepository.mobileNetworkBitrate.onNext(mobileNetworkQuality)

        // for every user on TV, preload the data
        if (VanekCore.default?.buildFlavor?.isTV() == true) {
            startLoadingZapperData()
        }

        // StreamingManager can request a watch-time update through this callback, independent of
        // the 15-second timer.
        streamingManager.setUpdatePvrWatchtimeCallback {
            updatePvrWatchTime()
        }
    }


    //region getters
    fun getPlayPauseVisibility(): MutableLiveData<Int?> {
        // On TV content the button shows only when time shift or live pause is possible and the
        // seekbar position is not before the earliest playable time. Non-TV content shows it in
        // remote mode and otherwise follows widgetVisibility. The result is posted to the same
        // LiveData that is returned, so each call refreshes its observers.
        val v = if (isTv()) {
            val cont = streamingManager.streamContentSubject.value

            val contTv = cont as? StreamingContentTypeTv

            val program = contTv?.program

            if (program != null && streamSeekBarData.value?.positionDate != null) {
                val currentTime = streamSeekBarData.value!!.positionDate.minus(playPauseSaving)
                if ((hasTimeShift() || hasLivePause()) && currentTime >= (getMinimumTime(contTv!!.channel, program) ?: DateTime(0))) {
                    // A null minimum time (no earlier time is playable) sets no floor, as in
                    // handleOnPauseProgram.
                    // Remote mode forces the control visible. Otherwise it follows
                    // widgetVisibility, or GONE if that is unset.
                    if (isInRemoteMode.value == true) {
                        View.VISIBLE
                    } else {
                        widgetVisibility.value ?: View.GONE
                    }
                } else View.GONE
            } else View.GONE
        } else {

            if (isInRemoteMode.value == true) {
                View.VISIBLE
            } else {
                widgetVisibility.value ?: View.GONE
            }
        }
        playPauseVisibility.postValue(v)
        return playPauseVisibility
    }

    fun getWidgetSeekingBackwardVisibility15(): MutableLiveData<Int?> {
        // The 15-second back button needs backward winding, and for TV also time shift or reverse
        // pause seek. It shows when the position minus 15 s is not before the floor. For TV the
        // floor is the later of the minimum playable time and the program start; otherwise it is
        // the epoch. For example, with start 20:00, a position of 20:00:10 hides it and 20:00:20
        // shows it.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekReverseAvailable()) && hasBackwardWinding()) {

            val cont = streamingManager.streamContentSubject.value

            val program: ProgramEntry.Epg?
            when (cont) {
                is StreamingContentTypeTv -> program = cont.program
                is StreamingContentTypeRecording -> program = cont.recording
                else -> program = null
            }

            if (program != null) {

                // Recordings and non-TV content use the epoch as the floor, and their positions
                // count from it. A null minimum time also falls back to the epoch, so only the
                // program start limits.
                var min: DateTime = if (isTv() && cont?.channelData != null) {
                    getMinimumTime(cont.channelData!!, program) ?: DateTime(0)
                } else {
                    DateTime(0)
                }

                if (isTv() && toDateTime(program.startDate) > min) {
                    min = toDateTime(program.startDate)
                }

                val positionDate = streamSeekBarData.value?.positionDate
                if (positionDate != null && positionDate.minusSeconds(15) >= min) {
                    if (isInRemoteMode.value == true) {
                        View.VISIBLE
                    } else {
                        widgetVisibility.value ?: View.GONE
                    }
                } else View.GONE
            } else View.GONE
        } else {
            View.GONE
        }
        widgetSeekingBackwardVisibility15.postValue(v)
        return widgetSeekingBackwardVisibility15
    }

    fun getWidgetSeekingBackwardVisibility60(): MutableLiveData<Int?> {


        // Same check as the 15-second button with a 60-second step. For example, with start 20:00,
        // a position of 20:00:59 hides the button.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekReverseAvailable()) && hasBackwardWinding()) {

            val cont = streamingManager.streamContentSubject.value

            val program: ProgramEntry.Epg?
            when (cont) {
                is StreamingContentTypeTv -> program = cont.program
                is StreamingContentTypeRecording -> program = cont.recording
                else -> program = null
            }

            if (program != null) {

                var min: DateTime = if (isTv() && cont?.channelData != null) {
                    getMinimumTime(cont.channelData!!, program) ?: DateTime(0)
                } else {
                    DateTime(0)
                }

                if (isTv() && toDateTime(program.startDate) > min) {
                    min = toDateTime(program.startDate)
                }

                val positionDate = streamSeekBarData.value?.positionDate
                if (positionDate != null && positionDate.minusSeconds(60) >= min) {
                    if (isInRemoteMode.value == true) {
                        View.VISIBLE
                    } else {
                        widgetVisibility.value ?: View.GONE
                    }
                } else View.GONE
            } else View.GONE
        } else {
            View.GONE
        }
        widgetSeekingBackwardVisibility60.postValue(v)
        return widgetSeekingBackwardVisibility60
    }

    fun getWidgetSeekingForwardVisibility15(): MutableLiveData<Int?> {

        // The 15-second forward button needs forward winding, and for TV also time shift or
        // forward pause seek. The ceiling is the seekbar maximum, lowered to the TV program end
        // when that is earlier. For example, max 20:50 with program end 20:45 gives ceiling 20:45,
        // so a position of 20:44:50 hides the button.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekForwardAvailable()) && hasForwardWinding()) {
            val streamSeek = streamSeekBarData.value

            if (streamSeek != null) {
                var max = streamSeek.maxDate
                val cont = streamingManager.streamContentSubject.value
                val contTv = cont as? StreamingContentTypeTv

                val endDate = contTv?.program?.endDate

                if (endDate != null && toDateTime(endDate) < max) {
                    max = toDateTime(endDate)
                }

                if (streamSeek.positionDate.plusSeconds(15) <= max) {
                    if (isInRemoteMode.value == true) {
                        View.VISIBLE
                    } else {
                        widgetVisibility.value ?: View.GONE
                    }
                } else View.GONE
            } else View.GONE
        } else {
            View.GONE
        }
        widgetSeekingForwardVisibility15.postValue(v)
        return widgetSeekingForwardVisibility15
    }

    fun getWidgetSeekingForwardVisibility60(): MutableLiveData<Int?> {
        // Same as the 15-second forward check with a 60-second step.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekForwardAvailable()) && hasForwardWinding()) {
            val streamSeek = streamSeekBarData.value

            if (streamSeek != null) {
                var max = streamSeek.maxDate
                val cont = streamingManager.streamContentSubject.value
                val contTv = cont as? StreamingContentTypeTv

                val endDate = contTv?.program?.endDate

                if (endDate != null && toDateTime(endDate) < max) {
                    max = toDateTime(endDate)
                }

                if (streamSeek.positionDate.plusSeconds(60) <= max) {
                    if (isInRemoteMode.value == true) {
                        View.VISIBLE
                    } else {
                        widgetVisibility.value ?: View.GONE
                    }
                } else View.GONE
            } else View.GONE
        } else {
            View.GONE
        }
        widgetSeekingForwardVisibility60.postValue(v)
        return widgetSeekingForwardVisibility60
    }

    fun getWidgetLiveTextVisibility(): MutableLiveData<Int?> {
        // The live label simply mirrors widgetVisibility.
        widgetLiveTextVisibility.postValue(widgetVisibility.value)
        return widgetLiveTextVisibility
    }
    //endregion

    private fun startPvrWatchTimeTimer():Disposable = Observable.interval(15, 15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                    // Runs every 15 s, first after 15 s. onPlayingChanged disposes this timer on
                    // each play-state change.
                    updatePvrWatchTime()
                }, Timber::e)

    /**
     * Sends the position of the current recording in whole seconds. For example, 12345 ms sends
     * 12. Positions under 6000 ms send nothing, since 5 s is not above the limit. Non-recording
     * content sends nothing.
     */
    private fun updatePvrWatchTime() {
        val recordingType = streamingManager.streamContentSubject.value as? StreamingContentTypeRecording
        recordingType?.let { type ->
            val watchedSeconds = (player.position / 1000).toInt()

            if (watchedSeconds > 5) {
                Timber.e("============> updatePvrWatchTime to watchedSeconds = $watchedSeconds")

                recordingRepository.updateWatchTime(type.recording.jobId, watchedSeconds)
                        .subscribeOn(Schedulers.io())
                        .subscribe(::updatePvrWatchTimeDone)
                        .addTo(compositeDisposable)
            }
        }
    }

    /**
     * Pausing cancels any auto-resume, marks playback as not live, arms a new auto-resume through
     * handleOnPauseProgram, and pauses. Playing goes through handleOnPlayProgram, which may start
     * another stream, and then playPlayer, which resumes only a PAUSED player. Each toggle
     * restarts the five-second fade-out.
     */
    fun togglePlayPause(view: View?) {
        Timber.e("togglePlayPause, isPlaying = " + isPlaying.value)
        resumeTimerDisposable?.dispose()
        if (isPlaying.value == true) {
            isLiveStreaming.onNext(false)
            handleOnPauseProgram()
            pausePlayer()
        } else {
            handleOnPlayProgram()
            playPlayer()
        }
        restartWidgetFadeOut()
    }

    /**
     * Informs the user that pausing is unavailable. It has a single OK action that does nothing
     * else.
     */
    fun showPauseDeactivatedMessageBox() {
        val app = getApplication<Application>()
        val title = app.getString(R.string.messagebox_title_livepause)
        val message = app.getString(R.string.nolivepause_messagebox)
        val ok = MessageBoxModel.ActionData(null, app.getString(R.string.ok), true)
        val messageModel = MessageBoxModel(title, message, MessageBoxModel.Companion.Orientation.HORIZONTAL, listOf(ok), false)
        uiManager.messageBoxSubject.onNext(messageModel)
    }

    /**
     * True when instant restart is allowed, the channel's live pause duration is positive and the
     * earliest restart date lies before the seekbar position. When the sub-channel's fallback
     * program can be restarted from an earlier date, that date and the sub-channel's pause
     * duration decide instead. For example, restart start 19:30, position 19:45 and pause 30 gives
     * true.
     */
    fun hasLivePause(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val seekData = streamSeekBarData.value ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val context = getApplication<Application>().applicationContext
        // Live and instant-restart content are both passed as true for the last argument.
        return Util.isInstantRestartAllowed(content.channel, content.program, deviceType, context, content.instantRestart || content.live).let {
            if (it) {
                var startDateTime = getInstantRestartStartDate(content.channel, content.program, DateTime.now())
                if (content.channel.subChannel != null && content.program?.fallbackEPG != null) {
                    val fallbackStartDateTime = getInstantRestartStartDate(content.channel.subChannel!!, content.program?.fallbackEPG!!, DateTime.now())
                    if (fallbackStartDateTime < startDateTime) {
                        startDateTime = fallbackStartDateTime
                        return (content.channel.subChannel?.livePauseDuration ?: 0L) > 0 && startDateTime < seekData.positionDate.minus(playPauseSaving)
                    }
                }
                return (content.channel.livePauseDuration ?: 0L) > 0 && startDateTime < seekData.positionDate.minus(playPauseSaving)
            } else {
                false
            }
        }
    }

    /**
     * Time shift exists only for TV content; Util decides from the channel, program and device
     * type.
     */
    fun hasTimeShift(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val context = getApplication<Application>().applicationContext
        return Util.isWatchingTimeShiftAllowed(content.channel, content.program, deviceType, context)
    }

    /**
     * Reverse seeking during a pause needs instant-restart rights. Then the channel's own flag
     * suffices, while the sub-channel's flag counts only for instant-restart or live content,
     * because && binds tighter than ||.
     */
    fun isPauseSeekReverseAvailable(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val channel = content.channel
        return Util.isInstantRestartAllowed(channel, content.program, deviceType, getApplication<Application>().applicationContext, true).let {
            it && (channel.pauseSeekReverse || (channel.subChannel?.pauseSeekReverse ?: false) && (content.instantRestart || content.live))
        }
    }

    /**
     * Same rule as the reverse check, using the forward flags.
     */
    fun isPauseSeekForwardAvailable(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val channel = content.channel
        return Util.isInstantRestartAllowed(channel, content.program, deviceType, getApplication<Application>().applicationContext, true).let {
            it && (channel.pauseSeekForward || (channel.subChannel?.pauseSeekForward ?: false) && (content.instantRestart || content.live))
        }
    }

    /**
     * isLiveStreaming is seeded with false. The player's own answer is used only when the
     * subject's value is null.
     */
    fun isPlayingLive(): Boolean {
        return isLiveStreaming.value ?: player.isLiveStreaming()
    }

    /**
     * Live when the channel has no time shift or the player is less than 15 seconds behind the live edge.
     */
    fun isZapperLive(): Boolean {
        // For example, maxPosition 600000 and position 590000 put the player 10 s behind, which
        // counts as live.
        val content = streamingManager.streamContentSubject.value
        return (content is StreamingContentTypeTv && content.channel.timehiftDurationIncludingFallback == 0) ||
                (content is StreamingContentTypeRadio && content.channel.timehiftDurationIncludingFallback == 0) ||
                (player.isLiveStreaming() && (player.maxPosition - player.position < 15000))
    }

    fun pausePlayer() {
        player.pause()
    }

    /**
     * A STOPPED or PLAYING player is left unchanged.
     */
    fun playPlayer() {
        if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            player.play()
        }
    }

    /**
     * Starts a timer that resumes playback once the paused position reaches the earliest available time.
     */
    private fun handleOnPauseProgram() {
        // The delay is the seekbar position minus the minimum time. For example, position 20:30
        // with minimum 20:00 resumes after 30 minutes, when the earliest playable point has moved
        // up to the paused position. Non-TV content arms no timer.
        if (isTv()) {
            channel.value?.let { channel ->
                program.value?.let { program ->
                    streamSeekBarData.value?.let { seekData ->
                        val millis = seekData.positionDate.millis
                        val minimumTime = getMinimumTime(channel, program)?.millis ?: 0L
                        Timber.e("resumeTimerDisposable millis = " + (millis - minimumTime))
                        resumeTimerDisposable = Single.timer(millis - minimumTime, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.e("resumeTimerDisposable togglePlayPause")
                                // togglePlayPause takes its play branch here, since the player is
                                // paused.
                                togglePlayPause(null)
                            }, {Timber.e(it.localizedMessage)})
                    }
                }
            }
        }
    }

    /**
     * On TV, resuming checks what may be played at the paused position, with now as the live edge.
     * For the same channel and program, an instant-restart result for content that is not instant
     * restart starts the restart stream; otherwise the player resumes. A different channel or
     * program is started at the paused position, asking first when it is the SD fallback and the
     * stored preference asks. When nothing is allowed, nothing happens.
     */
    fun handleOnPlayProgram() {
        if (isTv()) {
            streamSeekBarData.value?.run {
                Timber.e("handleOnPlayProgram isLive = ${(streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live}")

                val allowedProgram = getAllowedProgram(
                    channel.value,
                    program.value,
                    this.positionDate,
                    DateTime.now(),
                    false,
                    forceIgnoreInstantRestartActualProgramCheck = (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live
                        ?: false
                )
                if (allowedProgram.channel != null && allowedProgram.program != null)  {
                    if (allowedProgram.channel == channel.value &&
                        allowedProgram.program == program.value
                    ) {
                        if ((streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart != true &&
                            allowedProgram.programType == ProgramType.INSTANT_RESTART
                        ) {
                            // Offset from the allowed program's start. For example, position 20:10
                            // with start 20:00 gives 600000 ms.
                            val seekPosition =
                                this.positionDate.millis - toDateTime(allowedProgram.program!!.startDate).millis

                            // Marks the switch so streamContentConsumer keeps the thumbnail and
                            // seekbar for the new stream.
                            switchedStreamDuringPlayback = true
                            startInstantRestartProgram(
                                allowedProgram,
                                seekPosition
                            )

                        } else {
                            player.play()
                        }

                    } else {
                        // The allowed channel or program differs from the current one.
                        val application = getApplication<Application>()

                        // The other programme is started at the seekbar position (startProgramOnSeek
                        // by its allowed type).
                        val startProgramAction: () -> Unit =
                            PlayerViewModelHandleOnPlayProgramStartProgramAction(this, allowedProgram, this@PlayerViewModel)
                        val yesAction: () -> Unit = PlayerViewModelOpenPlayerCheckBoxAction(this@PlayerViewModel, application)
                        // Without the fallback prompt preference, or for a non-fallback programme,
                        // the other stream starts at once.
                        if (allowedProgram.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                            val messageBox =
                                MessageBoxModel(
                                    application.getString(R.string.messagebox_title_replay),
                                    application.getString(
                                        R.string.pause_play_fallback,
                                        channel.value?.displayName, allowedProgram.channel?.displayName),
                                    MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                    listOf(
                                        MessageBoxModel.ActionData(
                                            startProgramAction,
                                            application.getString(R.string.yes),
                                            true
                                        ),
                                        MessageBoxModel.ActionData(
                                            null, application.getString(R.string.no), true
                                        )
                                    ),
                                    checkBoxOption = MessageBoxModel.CheckBoxOption(
                                        yesAction,
                                        application.getString(R.string.messagebox_hint),
                                        false,
                                        application.getString(R.string.yes)
                                    )
                                )

                            uiManager.messageBoxSubject.onNext(messageBox)
                        } else {
                            startProgramAction()
                        }
                    }
                }
            }
        } else {
            // Non-TV content resumes directly, with no rights check.
            player.play()
        }

    }

    /**
     * Returning true consumes the long click, so no ordinary click follows.
     */
    fun onPlayerViewLongClicked(view: View): Boolean {
        player.setAnalyticsDisplayNext()
        return true
    }

    /**
     * A tap toggles the controls. Visible controls are hidden and the fade timer is cancelled.
     * Otherwise they are shown and a fresh five-second fade-out starts.
     */
    fun onPlayerViewClicked(view: View) {
        Timber.e("onPlayerViewClicked")

        // When player's user control view is visible
        widgetVisibility.value?.apply {
            if (this == View.VISIBLE) {
                widgetVisibility.postValue(View.INVISIBLE)
                timerOfFiveSecondsDisposable?.apply {
                    this.dispose()
                }
                return
            }
        }

        widgetVisibility.postValue(View.VISIBLE)
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds
            .subscribe({
                widgetVisibility.postValue(View.INVISIBLE)
            }).addTo(compositeDisposable)

    }

    /**
     * The isUserSeeking flag lets observers hold back position updates while the thumb is dragged.
     */
    fun onStartTrackingTouch(seekBar: SeekBar?) {
        Timber.e("onStartTrackingTouch")
        isUserSeeking.postValue(true)
        restartWidgetFadeOut()
    }

    /**
     * Converts seekbar progress to a date: the content's seekbar start plus progress × duration /
     * 1,000,000 ms. For example, duration 3,600,000 ms and progress 500,000 give 1,800,000 ms,
     * which is 30 minutes after the start. Moves in a disallowed winding direction are dropped.
     * The date goes to seekPositionDate, which openPlayer debounces before applying, while the
     * time label updates at once.
     */
    fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            restartWidgetFadeOut()

            val videoDuration = when (val contentType = streamingManager.streamContentSubject.value) {
                is StreamingContentTypeTv ->
                    contentType.duration
                is StreamingContentTypeRadio ->
                    contentType.duration
                is StreamingContentTypeRecording ->
                    contentType.duration
                else -> 0L
            }

            var streamStartDateForSeekbar = when (val contentType = streamingManager.streamContentSubject.value) {
                is StreamingContentTypeTv ->
                    contentType.startDateForSeekbar
                is StreamingContentTypeRadio ->
                    contentType.startDateForSeekbar
                is StreamingContentTypeRecording ->
                    contentType.startDateForSeekbar
                else -> DateTime(0L)
            }

            // Recordings start at the epoch, so only content with a real start date passes isUTC =
            // true to the formatter.
            val startDateSecondsOffset = streamStartDateForSeekbar != DateTime(0L)

            streamStartDateForSeekbar =
                streamStartDateForSeekbar.plusMillis(
                    (progress * (videoDuration / 1000000f)).toInt()
                )

            // Without seekbar data, no winding check is made and the date is pushed anyway.
            streamSeekBarData.value?.run {
                // Skip the seek when winding in that direction is not allowed.

                if (streamStartDateForSeekbar > this.positionDate && !hasForwardWinding()) {
                    return
                }

                if (streamStartDateForSeekbar < this.positionDate && !hasBackwardWinding()) {
                    return
                }
            }

            seekPositionDate.onNext(
                SeekPositionDate(
                    streamStartDateForSeekbar
                )
            )

            Timber.e("seekingProgressDate = ${seekPositionDate.value?.seekDatePosition?.toString("HH:mm:ss")}")
            textViewTimeProgress.postValue(
                Util.getFormattedPlayerTime24h(
                    seekPositionDate.value?.seekDatePosition?.millis ?: 0L, isUTC = startDateSecondsOffset
                )
            )

        }

    }

    /**
     * Releasing the thumb does not apply the seek here. The debounced seekPositionDate
     * subscription in openPlayer does that.
     */
    fun onStopTrackingTouch(seekBar: SeekBar?) {
        // When seek is stopped, user control view is hidden after 5 seconds
        isUserSeeking.postValue(false)
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds
            .subscribe({
                widgetVisibility.postValue(View.INVISIBLE)
            }).addTo(compositeDisposable)
    }

    /**
     * The function works for content type TV (timeshift) and RECORDING (catchup)
     * When stream context is TV and is requesting seek date which is over boundaries of EPG programs,
     * boundaries will be set. Similarly are boundaries set for recording, which is from the beginning
     * to duration of recording.
     * For all other stream context, seek is executed without boundaries set
     */
    fun seekButtonClicked(view: View?, seekValue: Int) {
        // Steps from the pending seek target when one exists, so repeated taps within the debounce
        // add up. Otherwise it steps from the seekbar position. For example, a pending 20:10:00
        // with seekValue -15 gives 20:09:45.
        restartWidgetFadeOut()
        if (player.isInitialized()) {
            var seekDate = seekPositionDate.value
                ?.seekDatePosition?.plus(seekValue * (1000).toLong())

            seekDate = seekDate ?: streamSeekBarData.value?.positionDate?.plus(seekValue * (1000).toLong())

            seekDate?.apply {
                seekDate =
                    when (streamingManager.streamContentSubject.value) {
                        is StreamingContentTypeTv ->
                            program.value?.run {
                                // TV targets are clamped to the current program. For example, with
                                // a program of 20:00–21:00, a target of 19:58 becomes 20:00.
                                if (seekDate!!.compareTo(toDateTime(this.startDate)) < 0) {
                                    toDateTime(this.startDate)
                                } else if (seekDate!!.compareTo(toDateTime(this.endDate)) > 0) {
                                    toDateTime(this.endDate)
                                } else {
                                    seekDate
                                }
                            } ?: seekDate

                        is StreamingContentTypeRecording -> {
                            val recording = (streamingManager.streamContentSubject.value as StreamingContentTypeRecording).recording

                            recording?.run {
                                // Recording positions count from the epoch, so the range is the
                                // epoch to the epoch plus the recording's duration in seconds.
                                val fromDate = DateTime(0L)
                                val toDate = fromDate.plusSeconds(recording.duration)
                                if (seekDate!!.compareTo(fromDate) < 0) {
                                    fromDate
                                } else if (seekDate!!.compareTo(toDate) > 0) {
                                    toDate
                                } else {
                                    seekDate
                                }
                            } ?: seekDate
                        }
                        else -> seekDate
                    }

                seekPositionDate.onNext(
                    SeekPositionDate(
                        seekDate!!
                    )
                )
            }
        }
    }

    /**
     * For lock errors the current content is requested again as a user start with proof reset, so
     * the checks run again. For other errors the stream is restarted at the seekbar position: TV
     * through getAllowedProgram, recordings at their offset. Other content, or missing content or
     * seekbar data, does nothing.
     */
    fun onRetryButtonClicked() {

        var lastStreamingContentType: StreamingContentType?

        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            lastStreamingContentType =
                streamingManager.streamContentSubject.value

            lastStreamingContentType?.apply {
                isAutoStarted = false

                shouldBeStarted = true
                withOutLoadingPlaylist = false
                isAlreadyProofed = false
                doNotDisturbUserFlow = false
                streamingManager.requestedStreamContent.onNext(this)
            }
        } else if (error.value?.localizedMessage == "ADULT_LOCKED_ERROR") {
            lastStreamingContentType =
                streamingManager.streamContentSubject.value

            lastStreamingContentType?.apply {
                isAutoStarted = false

                shouldBeStarted = true
                withOutLoadingPlaylist = false
                isAlreadyProofed = false
                doNotDisturbUserFlow = false
                streamingManager.requestedStreamContent.onNext(this)
            }

        } else {

            // Based on stream context, previous stream gets stopped and restarted
            // by pressing retry button. It also saves previous position of the stream
            lastStreamingContentType =
                streamingManager.streamContentSubject.value
            val containsContentType = (lastStreamingContentType != null)

            val streamSeekBar = streamSeekBarData.value
            val containsStreamSeekBarData = (streamSeekBar != null)

            if (containsContentType.not() || containsStreamSeekBarData.not()) {
                return
            }

            when(lastStreamingContentType) {
                is StreamingContentTypeTv -> {
                    // Now is the live edge here, so a position within 5 s of now restarts live.
                    val allowedProgram = getAllowedProgram(
                        channel.value,
                        program.value,
                        streamSeekBar!!.positionDate,
                        DateTime.now(),
                        false,
                        (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live ?: false
                    )

                    if (allowedProgram.channel != null && allowedProgram.program != null) {
                        switchedStreamDuringPlayback = true

                        if (player == customPlayer) {
                            customPlayer.stopTimer()
                        }

                        streamingManager.startProgramAction(
                            allowedProgram.channel,
                            allowedProgram.program,
                            lastPosition = ((streamSeekBar.positionDate.millis - streamSeekBar.minDate.millis) /
                                    1000).toInt(),
                            retryButtonClicked = true)

                    } else {
                        // No allowed program: start the channel live again.
                        channel.value?.let { channelData ->
                            switchedStreamDuringPlayback = true
                            streamingManager.startChannelAction(
                                channelData,
                                lastPosition = null,
                                autoStarted = false,
                                retryButtonClicked = true
                            )
                            if (player == customPlayer) {
                                customPlayer.stopTimer()
                            }
                            isLiveStreaming.onNext(true)
                        }
                    }
                }
                is StreamingContentTypeRecording -> {
                    (lastStreamingContentType as StreamingContentTypeRecording).run {
                        streamingManager.startRecordingWithPosition(
                            recording,
                            ((streamSeekBar!!.positionDate.millis - streamSeekBar.minDate.millis) / 1000).toInt()
                        )
                    }

                }
                else -> {}
        }
        }
    }

    //region retryOnError and startUnlockedContent
    fun retryOnErrorClicked(view: View) {
        // Handles lock errors like onRetryButtonClicked, except that doNotDisturbUserFlow is left
        // alone. For other errors the consumer is resubscribed, so the current content is handled
        // again and started with a fresh playlist load.
        when (error.value?.localizedMessage) {
            "PARENTAL_LOCKED_ERROR" -> {
                val streamContent = streamingManager.streamContentSubject.value
                streamContent?.isAutoStarted = false
                streamContent?.shouldBeStarted = true
                streamContent?.withOutLoadingPlaylist = false
                streamContent?.isAlreadyProofed = false
                if (streamContent != null) {
                    streamingManager.requestedStreamContent.onNext(streamContent)
                }
            }
            "ADULT_LOCKED_ERROR" -> {
                val streamContent = streamingManager.streamContentSubject.value
                streamContent?.isAutoStarted = false
                streamContent?.shouldBeStarted = true
                streamContent?.withOutLoadingPlaylist = false
                streamContent?.isAlreadyProofed = false
                if (streamContent != null) {
                    streamingManager.requestedStreamContent.onNext(streamContent)
                }
            }
            else -> {
                if (streamingManager.streamContentSubject.hasValue()) {
                    if (streamContentDisposable != null) {
                        streamContentDisposable?.dispose()
                    }
                    val streamContent = streamingManager.streamContentSubject.value
                    streamContent?.shouldBeStarted = true
                    streamContent?.withOutLoadingPlaylist = false
                    streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
                }
            }
        }
    }

    /**
     * Used once a lock has been lifted. The content is marked as proofed so the adult check
     * passes, and it is requested again. Content that is not live gets progress 1. For other
     * errors the consumer is resubscribed with shouldBeStarted, keeping the content's playlist
     * flag.
     */
    fun startUnlockedContent() {
        if (error.value?.localizedMessage == "PARENTAL_LOCKED_ERROR") {
            val streamContent = streamingManager.streamContentSubject.value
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
            val streamContent = streamingManager.streamContentSubject.value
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
            val streamContent = streamingManager.streamContentSubject.value
            streamContent?.shouldBeStarted = true
            streamContentDisposable = streamingManager.streamContentSubject.subscribe(streamContentConsumer).addTo(compositeDisposable)
        }
    }
    //endregion

    //region stopPlayer and suspendPlayer
    fun stopPlayer() {
        // Disposes the stream-facing openPlayer subscriptions before stopping. The seek-date,
        // device-type, parental and player-seekbar subscriptions stay until openPlayer or
        // onCleared replaces or disposes them.
        Timber.e("stopPlayer")
        streamStatusDisposable?.dispose()
        setPositionAfterSeekingDisposable?.dispose()
        smoothSeekbarDisposable?.dispose()
        streamingSeekbarDisposable?.dispose()
        timeProgressDisposable?.dispose()
        player.stop()
        streamingManager.stopStreaming()
    }

    /**
     * keepAudio chooses between the player's suspend variants; the default keeps audio.
     */
    fun suspendPlayer(keepAudio: Boolean = true) {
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

    /**
     * Sets up whichever player is active now. After a player swap, this must be called again for
     * the new one.
     */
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
        return player.isInitialized()
    }
    //endregion

    fun openPlayer() {
        // Each subscription is disposed before it is recreated, so repeated calls keep one of
        // each.
        streamingSeekbarFromPlayerDisposable?.dispose()
        // Bound to the player that is active at this call, so a later player swap needs another
        // openPlayer call to forward that player's seekbar.
        streamingSeekbarFromPlayerDisposable = iPlayer.value?.streamingSeekbar?.subscribe{
            streamSeekBarData.onNext(it)
        }

        streamingSeekbarDisposable?.dispose()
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
        // Seek dates redraw the seekbar with the pending position. Reset markers with a null date
        // do not.
        seekPositionDateDisposable = seekPositionDate.subscribeOn(Schedulers.computation())
                .subscribe(
                    {
                        if (it.seekDatePosition != null) {
                            updateSeekbar()
                        }
                    },
                    { throwable ->
                        Timber.e(throwable.localizedMessage)
                    }
                )

        deviceTypeDisposable?.dispose()
        // A change of device type re-requests the current position, which runs the seek logic
        // again under the new rights. The first emission only records the type.
        deviceTypeDisposable = rightsRepository.deviceType
                .subscribe(
                        {
                            deviceType?.let { deviceTypeLet ->
                                if (it != deviceTypeLet) {
                                    streamSeekBarData.value?.let { streamingSeekbar ->
                                        seekPositionDate.onNext(SeekPositionDate(streamingSeekbar.positionDate))
                                    }
                                }
                            }
                            deviceType = it
                        },
                        { throwable ->
                            Timber.e(throwable.localizedMessage)
                        }
                )

        setPositionAfterSeekingDisposable?.dispose()
        // A seek is applied one second after the last change and paired with the player's latest
        // seekbar, so dragging the thumb produces one seek. withLatestFrom drops requests until
        // that seekbar has emitted.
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
                                { (seekPositionDate, seekBar) ->
                                    onSeekPositionDate(seekPositionDate, seekBar)
                                },
                                {
                                    // An exception thrown in the success handler is routed here
                                    // and ends this chain. No later seek is applied until
                                    // openPlayer runs again.
                                    Timber.e(it.localizedMessage)
                                }
                        )
                        .addTo(compositeDisposable)

        streamStatusDisposable?.dispose()
        // Emits on play or open changes and every 30 s. Only playing states pass, debounced by two
        // seconds. Opened content reports streaming; otherwise streamingPaused is sent.
        streamStatusDisposable = Observable.combineLatest(iPlayer.value?.isPlaying, player.isContentOpened, Observable.interval(0, 30, TimeUnit.SECONDS),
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
                        Timber.d("startStreaming")
                        streamingManager.startStreaming()
                    } else {
                        Timber.d("streamingPaused.onNext(ui): %s", streamingManager.isStreamingPaused)
                        // This block runs only while streaming isn't already paused.
                        if (!streamingManager.isStreamingPaused) {
                            // .7 pushed the content's three-bars quality to threeBarsQualitySubject
                            // here; StreamingContentType has no such member, so it is left out.
                            streamingManager.streamingPaused.onNext(false)
                        }
                    }
                }, {
                    Timber.e(it.localizedMessage)
                }).addTo(compositeDisposable)

        // The previous subscription is disposed first, so only one parental consumer is active.
        parentalControlDisposable?.dispose()
        parentalControlDisposable = parentalControlManager.temporaryGrantedFskLevel
                .subscribeOn(Schedulers.computation())
                .subscribe(parentControlConsumer, { error ->
                    error.localizedMessage?.let { errorMsg ->
                        this.error.postValue(Throwable(errorMsg))
                    }
                }).addTo(compositeDisposable)

    }

    /**
     * Applies a seek request against the seekbar it was made on (the seek handling of .8's
     * openPlayer): TV content is clamped to the program and the reachable window, then seeked in
     * place or started as the allowed programme (asking first when that is the SD fallback);
     * recordings are clamped to their length.
     */
    private fun onSeekPositionDate(seekPositionDate: SeekPositionDate, seekBar: StreamingSeekbar) {
        // The restart stream has already started at the requested position, so applying this
        // emission would seek it again.
        if (skipFirstSeekPositionDate) {
            // After a seek started another stream, the first seek emission (the one that started
            // it) is dropped and the pending date cleared.
            this.seekPositionDate.onNext(SeekPositionDate(null))
            skipFirstSeekPositionDate = false
            return
        }

        // A null date is a reset marker, not a seek target.
        val seekDatePosition = seekPositionDate.seekDatePosition ?: return

        when (val streamContent = streamingManager.streamContentSubject.value) {
            is StreamingContentTypeTv -> {
                // Seeks in a direction the channel forbids are dropped, and the pending date is
                // reset.
                if (seekDatePosition > seekBar.positionDate && !streamContent.channel.forwardWinding) {
                    resetSeekDiffValue.onNext(true)
                    this.seekPositionDate.onNext(SeekPositionDate(null))
                    return
                }
                if (seekDatePosition < seekBar.positionDate && !streamContent.channel.backwardWinding) {
                    resetSeekDiffValue.onNext(true)
                    this.seekPositionDate.onNext(SeekPositionDate(null))
                    return
                }

                // Only set when the live edge comes from the server time
                var serverDateTime: DateTime? = null
                // The live edge is the seek bar maximum for CustomPlayer and the server
                // time for other players. serverDateTime stays null for CustomPlayer.
                val maxDate = when (player) {
                    is CustomPlayer -> seekBar.maxDate
                    else -> {
                        serverDateTime = streamingManager.serverDateTime
                        serverDateTime
                    }
                }
                var newPosition: DateTime = seekDatePosition

                // Keep the target inside the current program and the reachable window
                this.program.value?.let {
                    if (newPosition > it.endDate.toDateTime()) {
                        newPosition = it.endDate.toDateTime()
                    } else if (newPosition < it.startDate.toDateTime()) {
                        newPosition = it.startDate.toDateTime()
                    }

                    if (newPosition > maxDate) {
                        newPosition = maxDate
                    } else {
                        this.channel.value?.let { ch ->
                            val minimumTime = getMinimumTime(ch, it)
                            if (minimumTime != null && newPosition < minimumTime) {
                                newPosition = minimumTime
                            }
                        }
                    }
                }

                // The live edge serves as the live position, so a target within 5 s of it resolves
                // to live.
                val allowedProgram =
                    getAllowedProgram(this.channel.value, this.program.value, newPosition, maxDate, false, (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live ?: false)

                if (allowedProgram.channel != null && allowedProgram.program != null) {
                    // Both values are offsets from the allowed program's start. For example,
                    // target 20:30, live edge 20:50 and start 20:00 give 1,800,000 and 3,000,000.
                    var position = newPosition.millis - allowedProgram.program.startDate.toDateTime().millis
                    var livePosition = maxDate.millis - allowedProgram.program.startDate.toDateTime().millis
                    when {
                        position > allowedProgram.program.endDate.toDateTime().millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                            allowedProgram.program.endDate.toDateTime().millis - allowedProgram.program.startDate.toDateTime().millis
                        position < 0 -> position = 0
                    }

                    // In the same program, the offset is clamped to the seekbar window, which can
                    // be narrower than the program.
                    if (allowedProgram.channel == this.channel.value && allowedProgram.program == this.program.value) {
                        when {
                            position > seekBar.maxDate.millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                                seekBar.maxDate.millis - allowedProgram.program.startDate.toDateTime().millis
                            position < seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                                seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis
                        }
                        // Players other than the set-top box count from the seekbar minimum when
                        // it lies after the program start. For example, minimum 20:10 gives an
                        // offset of 600,000, so 1,800,000 becomes 1,200,000.
                        if (this.player !is StbPlayer) {
                            val minOffset = max(0L, seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis)
                            livePosition -= minOffset
                            position -= minOffset
                        }
                        onSeek(allowedProgram, position, livePosition, newPosition, streamContent)
                    } else {
                        // A different channel or program needs a new stream, started at the
                        // offset from the program start (startProgramOnSeek).
                        val app = getApplication<Application>()
                        // The position and server time are wrapped in Ref holders for the action
                        // objects that run later, possibly after the message box is answered.
                        val millisSeekPosition = Ref.LongRef().apply { element = position }
                        val serverDateTimeRef = Ref.ObjectRef<DateTime>().apply { element = serverDateTime }
                        val startProgramAction: () -> Unit = PlayerViewModelOpenPlayerStartProgramAction(this, allowedProgram, millisSeekPosition, serverDateTimeRef)
                        val resetPositionDateAction: () -> Unit = PlayerViewModelOpenPlayerResetPositionDateAction(this)
                        val checkBoxAction: () -> Unit = PlayerViewModelOpenPlayerCheckBoxAction(this, app)
                        if (allowedProgram.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                            val messageBoxModel = MessageBoxModel(
                                title = app.getString(R.string.messagebox_title_replay),
                                message = app.getString(
                                    R.string.replay_fallback,
                                    this.channel.value?.displayName,
                                    allowedProgram.channel.displayName
                                ),
                                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                buttons = listOf(
                                    MessageBoxModel.ActionData(startProgramAction, app.getString(R.string.yes), true),
                                    MessageBoxModel.ActionData(resetPositionDateAction, app.getString(R.string.no), true)
                                ),
                                checkBoxOption = MessageBoxModel.CheckBoxOption(
                                    checkBoxAction,
                                    app.getString(R.string.messagebox_hint),
                                    false,
                                    app.getString(R.string.yes)
                                ),
                                closeAction = { resetPositionDateAction() }
                            )
                            uiManager.messageBoxSubject.onNext(messageBoxModel)
                        } else {
                            startProgramAction()
                        }
                    }
                } else {
                    // Nothing is allowed at the target, so only the pending date is cleared, after
                    // 100 ms.
                    Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ -> this.seekPositionDate.onNext(SeekPositionDate(null)) }
                }
            }
            is StreamingContentTypeRecording -> {
                // Without a channel name the winding rights are unknown, so the seek is dropped.
                val chName = streamContent.recording.chName
                if (chName == null) {
                    resetSeekDiffValue.onNext(true)
                    this.seekPositionDate.onNext(SeekPositionDate(null))
                    return
                }
                // An unknown channel gives null, which is not false, so the seek is allowed.
                if (seekDatePosition > seekBar.positionDate && getChannel(chName)?.pvrForwardWinding == false) {
                    resetSeekDiffValue.onNext(true)
                    this.seekPositionDate.onNext(SeekPositionDate(null))
                    return
                }
                if (seekDatePosition < seekBar.positionDate && getChannel(chName)?.pvrBackwardWinding == false) {
                    resetSeekDiffValue.onNext(true)
                    this.seekPositionDate.onNext(SeekPositionDate(null))
                    return
                }

                // Clamped to 0 through the window length. For example, a window of 3,600,000 and a
                // target of 4,000,000 give 3,600,000. Recording dates count from the epoch, so
                // millis is the offset.
                val seekDiff = seekBar.maxDate.millis - seekBar.minDate.millis
                val newPosition =
                    if (seekDatePosition.millis < 0) 0L else min(seekDatePosition.millis, seekDiff)
                player.setPosition(newPosition)
                isLiveStreaming.onNext(false)
                resetSeekDiffValue.onNext(true)
                // The reset marker follows 100 ms later, after the position was set.
                Single.timer(100, TimeUnit.MILLISECONDS)
                    .subscribe { _ -> this.seekPositionDate.onNext(SeekPositionDate(null)) }
            }
            else -> {}
        }
    }

    fun destroyPlayerView(
    ) {
        // Detaching the view leaves the player itself running; onCleared also cleans up and stops
        // it.
        player.setView(null)
    }

    /**
     * Cancels the current fade-out and starts a new one, so the controls stay visible for five
     * seconds after the latest interaction.
     */
    fun restartWidgetFadeOut() {
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds.subscribe {
            widgetVisibility.postValue(View.INVISIBLE)
        }.addTo(compositeDisposable)
    }

    /**
     * Uses the channel number when present. Otherwise it uses the channel's 1-based list position
     * padded to three digits, so index 4 gives "005". A TV channel not found falls back to its
     * parent's position. If that is also missing, indexOf gives -1, which becomes "000".
     */
    fun findChannelSorter(channel: ChannelData?) {
        if (channel?.number != null) {
            channelSorter.postValue(channel.number)
        } else if (channel?.isTV == true) {
            channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val program = it.find { ch -> channel.id == ch.id && channel.internalId == ch.internalId }
                    var index = it.indexOf(program)
                    if (index == -1) {
                        index = it.indexOf(it.find { ch -> channel.parentChannel?.id == ch.id })
                    }
                    channelSorter.postValue((index+1).toString().padStart(3, '0'))
                }, {
                    Timber.e(it)
                }).addTo(compositeDisposable)
        } else {
            channelDataRepository.radioChannels
                .subscribeOn(Schedulers.io())
                ?.subscribe({
                    val program = it.find { ch -> channel?.id == ch.id }
                    val index = it.indexOf(program)
                    channelSorter.postValue((index+1).toString().padStart(3, '0'))
                }, {
                    Timber.e(it)
                })?.addTo(compositeDisposable)
        }
    }

    /**
     * Loads the list once, then refreshes every minute, starting just after the next minute
     * boundary. For example, at second 20 the first refresh comes after 41 s. The timer sits in
     * disposable, so only clearDisposables stops it. Each load also re-checks live rights for the
     * current content.
     */
    fun startLoadingZapperData() {
        Timber.e("startLoadingZapperData")
        channelProgramData.postValue(Resource.loading())
        zapperObservable
                .take(1).subscribeOn(Schedulers.io())
                .subscribe({
                    channelProgramData.postValue(Resource.success(it))
                    streamingManager.streamContentSubject.value?.let { checkIfLiveIsAllowed(it) }
                }, {
                    channelProgramData.postValue(Resource.error(it))
                })

        val secondsToMinute = 61 - DateTime.now().secondOfMinute
        Observable.interval(secondsToMinute.toLong(), 60, TimeUnit.SECONDS)
                .subscribe({
                    val d = zapperObservable
                            .take(1)
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                channelProgramData.postValue(Resource.success(it))
                                streamingManager.streamContentSubject.value?.let { checkIfLiveIsAllowed(it) }
                            }, {
                                channelProgramData.postValue(Resource.error(it))
                            })
                    disposable.add(d)
                }, {
                    Timber.e(it)
                }).addTo(disposable)
    }

    /**
     * The player is detached, cleaned up and stopped. On TV builds the composites are disposed
     * here; on other builds they stay active until clearDisposables is called.
     */
    override fun onCleared() {
        super.onCleared()
        player.setView(null)
        player.cleanup()
        player.stop()
        Timber.e(toString() + ", onCleared")
        streamingSeekbarFromPlayerDisposable?.dispose()
        streamingSeekbarDisposable?.dispose()
        seekPositionDateDisposable?.dispose()
        deviceTypeDisposable?.dispose()

        // android tv is special case here
        if (VanekCore.default?.buildFlavor?.isTV() == true)
            clearDisposables()
    }

    fun clearDisposables() {
        compositeDisposable.dispose()
        disposable.dispose()
    }

    // used when next player is used to continue playing from current position
    private fun getProgressPositionForCasting(): Long {
        // Gives the active player's position for channels with time shift and for recordings.
        // Otherwise, or when no player is set, it gives -1.
        val value = streamingManager.streamContentSubject.value

        return when (value) {
            is StreamingContentTypeTv -> {
                if (value.channel.hasTsIncludingFallback) {
                    iPlayer.value?.position
                } else {
                    null
                }
            }
            is StreamingContentTypeRadio -> {
                if (value.channel.hasTsIncludingFallback) {
                    iPlayer.value?.position
                } else {
                    null
                }
            }
            is StreamingContentTypeRecording -> {
                iPlayer.value?.position
            }
            else -> null
        } ?: -1L
    }

    /**
     * Switches to the set-top box. The other players are stopped and the local one is disposed.
     * The device is set before the player is published, and the current content is started
     * directly with the carried position, or -1 when there is none.
     */
    fun setupStbPlayer(device: RemoteDevice) {
        val nextOpenProgress = getProgressPositionForCasting()
        Timber.e("setupStbPlayer, next openProgress = $nextOpenProgress")

        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()

        stbPlayer.remoteDevice.onNext(device)
        iPlayer.onNext(stbPlayer)

        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent != null && streamContent !is StreamingContentTypeOff) {
            streamContent.progress = nextOpenProgress.toInt()
            player.startPlayback(streamContent)
        }
    }

    /**
     * A null session does nothing. The current position is carried over in milliseconds and set as
     * the content's progress.
     */
    fun setupChromeCastPlayer(session: CastSession?) {
        Timber.e("setupChromeCastPlayer")
        if (session != null) {
            val nextOpenProgress = iPlayer.value?.position ?: 0L
            Timber.e("setupChromeCastPlayer!, next openProgress = $nextOpenProgress")

            stbPlayer.stop()
            customPlayer.stop()

            chromeCastPlayer.setCastSession(session)
            iPlayer.onNext(chromeCastPlayer)

            val streamContent = streamingManager.streamContentSubject.value
            if (streamContent != null && streamContent !is StreamingContentTypeOff) {
                streamContent.progress = nextOpenProgress.toInt()
                iPlayer.value?.startPlayback(streamContent)
            }
        }
    }

    /**
     * Builds a new local player, since the old one is disposed. The current content is re-emitted
     * with shouldBeStarted, so streamContentConsumer starts it and rebuilds the openPlayer
     * subscriptions. For example, a position of 95,500 ms gives progress 95. TV content keeps its
     * live state from isPlayingLive.
     */
    fun setupCustomPlayer(view: voSurfaceView?) {
        var nextOpenProgress = iPlayer.value?.position ?: 0L

        // nextOpenProgress is time in ms. customPlayer expects seconds here
        nextOpenProgress /= 1000

        stbPlayer.stop()
        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()

        customPlayer = CustomPlayer(streamingManager)
        Timber.e("setupCustomPlayer, next openProgress = $nextOpenProgress")

        if (view != null) {
            customPlayer.setup(context, view)
        }

        iPlayer.onNext(customPlayer)

        streamingManager.streamContentSubject.value?.let { item ->
            (item as? StreamingContentTypeTv)?.let { streamContentTypeTv ->
                streamContentTypeTv.live = isPlayingLive()
            }
            item.progress = nextOpenProgress.toInt()
            item.shouldBeStarted = true
            streamingManager.streamContentSubject.onNext(item)
        }
    }

    /**
     * A player without PlayerAssetSelection yields a permanent loading state. Its assets are
     * processed again on every player change.
     */
    fun requestPlayerAssetSelection() {
        assetsDisposable?.dispose()

        assetsDisposable = iPlayer
                .switchMap { player ->
                    (player as? PlayerAssetSelection)?.processPlayerAssets()
                    (player as? PlayerAssetSelection)?.playerAssets ?: BehaviorSubject.createDefault(Resource.loading())
                }.subscribe({
                    playerAssets.postValue(it)
                }, {
                    Timber.e(it)
                }).addTo(compositeDisposable)
    }

    fun onResumePlayer() {
        player.resumePlayer()
    }

    /**
     * True when content is on and playing on the local player.
     */
    private fun contentIsPlayedLocally() = streamingManager.streamContentSubject.value !is StreamingContentTypeOff && iPlayer.value is CustomPlayer

    fun closePlayer() {
        closePlayerEvent.onNext(true)
    }

    /**
     * Decides what may play at position, given livePosition as the live edge. It first walks up to
     * the top parent. On that main chain it tries live within 5 s of the edge, then replay when
     * time-shift rights and range cover the position, then instant restart. It then walks down the
     * sub-channel and fallback EPG chain and tries the same order with isFallback set. The first
     * match wins.
     */
    private fun getAllowedProgram(channel: ChannelData?, program: ProgramEntry.Epg?, position: DateTime, livePosition: DateTime, autoStarted: Boolean, forceIgnoreInstantRestartActualProgramCheck: Boolean = false): AllowedProgram {
        if (channel == null || program == null) return AllowedProgram(null, null, false, ProgramType.NONE)

        var mainChannel: ChannelData = channel
        var mainProgram: ProgramEntry.Epg = program

        val parentPair = getParentProgram(mainChannel, mainProgram)
        if (parentPair.first != null && parentPair.second != null) {
            mainChannel = parentPair.first!!
            mainProgram = parentPair.second!!
        }

        val streamContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv

        // Instant-restart content, or a forced caller, skips the rights check that the program is
        // the current one.
        val ignoreInstantRestartActualProgramCheck = (streamContent?.instantRestart ?: false) || forceIgnoreInstantRestartActualProgramCheck

        var subLoopChannel = mainChannel
        var subLoopProgram = mainProgram
        while (subLoopChannel.parentChannel != null && subLoopProgram.parentProgram != null) {
            subLoopChannel = subLoopChannel.parentChannel!!
            subLoopProgram = subLoopProgram.parentProgram!!
        }

        Timber.e("getAllowedProgram ignoreInstantRestartActualProgramCheck = $ignoreInstantRestartActualProgramCheck")

        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        // HD rights
        val leftEdge = livePosition.minus(5000)
        if (position > leftEdge) {
            if (Util.getWatchingLiveRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context) == Right.ALLOWED) {
                Timber.e("getAllowedProgram hd-live is allowed")
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = false, programType = ProgramType.LIVE)
            }
        }
        if (Util.getWatchingTimeShiftRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, true) == Right.ALLOWED && subLoopChannel.isInTimeshiftRange(position)) {
            Timber.e("getAllowedProgram hd-replay is allowed")
            return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = false, programType = ProgramType.REPLAY)
        }
        // Auto-started content skips the position check.
        if (Util.getInstantRestartRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, ignoreActualProgramCheck = ignoreInstantRestartActualProgramCheck) == Right.ALLOWED &&
                (autoStarted || isInstantRestartAllowed(position = position, ch = subLoopChannel, program = subLoopProgram))) {
            Timber.e("getAllowedProgram hd-instant-restart is allowed")
            return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = false, programType = ProgramType.INSTANT_RESTART)
        }

        while (subLoopChannel.subChannel != null && subLoopProgram.fallbackEPG != null) {
            subLoopChannel = subLoopChannel.subChannel!!
            subLoopProgram = subLoopProgram.fallbackEPG!!

            // SD rights
            if (position > livePosition.minus(5000)  /*current live position*/) {
                if (Util.getWatchingLiveRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context) == Right.ALLOWED) {
                    Timber.e("getAllowedProgram sd-live is allowed")
                    return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = true, programType = ProgramType.LIVE)
                }
            }
            if (Util.getWatchingTimeShiftRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, true) == Right.ALLOWED && subLoopChannel.isInTimeshiftRange(position)) {
                Timber.e("getAllowedProgram sd-replay is allowed")
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = true, programType = ProgramType.REPLAY)
            }
            if (Util.getInstantRestartRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, ignoreActualProgramCheck = ignoreInstantRestartActualProgramCheck) == Right.ALLOWED &&
                    (autoStarted || isInstantRestartAllowed(position = position, ch = subLoopChannel, program = subLoopProgram))) {
                Timber.e("getAllowedProgram sd-instant-restart is allowed")
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isFallback = true, programType = ProgramType.INSTANT_RESTART)
            }
        }

        Timber.e("getAllowedProgram nothing is allowed!!!")
        return AllowedProgram(channel = null, program = null, isFallback = false, programType = ProgramType.NONE)
    }

    /**
     * Only the current channel or its sub-channel can qualify. For instant-restart content, a
     * backward or forward seek follows pauseSeekReverse or pauseSeekForward when the position is
     * at or after the left edge, and no movement needs a positive pause duration there. For live
     * content a forward seek ends false, a backward one is as above, and no movement needs only
     * the duration. Other TV content is false.
     */
    private fun isInstantRestartAllowed(position: DateTime, ch: ChannelData, program: ProgramEntry.Epg): Boolean {
        if (ch != channel.value?.subChannel && ch != channel.value) {
            return false
        }

        val streamContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
        if (streamContent != null) {

            var seekDirection: SeekDirection = SeekDirection.NONE
            val seekbarPosition = streamSeekBarData.value?.positionDate
            if (seekbarPosition != null) {
                if (position > seekbarPosition) {
                    seekDirection = SeekDirection.FORWARD
                } else if (position < seekbarPosition) {
                    seekDirection = SeekDirection.BACKWARD
                }
            }

            // The left edge is computed from 5 s before now, matching the live tolerance in
            // getAllowedProgram.
            val leftEdge = getInstantRestartStartDate(channel = ch, program = program, livePosition = DateTime.now().minus(5000))
            val pauseDuration = ch.livePauseDuration

            if (streamContent.instantRestart) {
                when (seekDirection) {
                    SeekDirection.BACKWARD -> {
                        return if (position >= leftEdge) ch.pauseSeekReverse else false
                    }
                    SeekDirection.FORWARD -> {
                        return if (position >= leftEdge) ch.pauseSeekForward else false
                    }
                    SeekDirection.NONE -> {
                        return if (pauseDuration != null && pauseDuration > 0 && position >= leftEdge) true else false
                    }
                }
            } else if (streamContent.live) {
                when (seekDirection) {
                    SeekDirection.FORWARD -> {
                        // not allowed
                    }
                    SeekDirection.BACKWARD -> {
                        return if (position >= leftEdge) ch.pauseSeekReverse else false
                    }
                    SeekDirection.NONE -> {
                        return if (pauseDuration != null && pauseDuration > 0) true else false
                    }
                }
            } else {
                return false
            }
        }

        return false
    }

    /**
     * Needs seekbar content, a live flag and seekbar data; without all three, nothing is updated.
     */
    private fun updateSeekbar() {
        val streamingContent = zapperContent.value
        val isLiveStreaming = isLiveStreaming.value
        val seekData = streamSeekBarData.value

        if (streamingContent != null && isLiveStreaming != null && seekData != null) {
            val isInTime = seekPositionDate.value?.seekDatePosition
            val duration = streamingContent.duration

            var textViewStartTime: DateTime? = null
            var textViewEndTime: DateTime? = null

            var maxSeek: Float
            var minSeek: Float
            var posSeek: Float
            var date: String
            var isTimeVisible: Boolean

            var programVisibility = true
            when (streamingContent) {
                is StreamingContentTypeTv -> {
                    textViewStartTime = streamingContent.program?.startDate?.toDateTime()
                    textViewEndTime = streamingContent.program?.endDate?.toDateTime()
                    date = streamingContent.program?.name + streamingContent.program?.subname
                    isTimeVisible = true
                }
                is StreamingContentTypeRadio -> {
                    textViewStartTime = streamingContent.program?.startDate?.toDateTime()
                    textViewEndTime = streamingContent.program?.endDate?.toDateTime()
                    date = streamingContent.program?.name + streamingContent.program?.subname
                    isTimeVisible = true
                }
                is StreamingContentTypeRecording -> {
                    textViewStartTime = DateTime(0L)
                    textViewEndTime = DateTime(0L).plus(duration)
                    date = streamingContent.recording.name.toString()
                    programVisibility = false
                    isTimeVisible = false
                }
                else -> {
                    date = ""
                    programVisibility = false
                    isTimeVisible = true
                }
            }

            // Being more than 15 s behind the seekbar maximum counts as time shift. For example,
            // max 20:50:00 and position 20:49:40 give true. Posting only on change avoids
            // redundant updates.
            if (seekData.maxDate.minus(15_000).compareTo(seekData.positionDate) > 0) {    //delta
                if (this.isPlayingInTimeShift.value != true) {
                    this.isPlayingInTimeShift.postValue(true)
                }
            } else {
                if (this.isPlayingInTimeShift.value != false) {
                    this.isPlayingInTimeShift.postValue(false)
                }
            }

            // minSeek holds correctedPosition and posSeek holds correctedMinPosition. They are
            // posted to posSeekProgress and minSeekProgress respectively.
            minSeek = seekData.correctedPosition(streamingContent, isInTime)
            maxSeek = seekData.correctedMaxPosition(streamingContent)
            posSeek = seekData.correctedMinPosition(streamingContent)

            // At the live edge with no pending seek, position ≈ 0 and max 1 are skipped without
            // posting.
            if(isLiveStreaming && isInTime == null && minSeek < 0.005F && maxSeek == 1.0F && posSeek == 0.0F) {
                Timber.e("Filtering the seekbar progress values")
                return
            }

            // Only post progress values that lie within 0..1
            if (
                    minSeek in 0f..1f &&
                    maxSeek in 0f..1f &&
                    posSeek in 0f..1f
            ) {
                liveMarkerIsVisible.postValue(
                        streamingContent.isNowInTimeRangeOfContent() && maxSeek < 1f && isTimeVisible
                )

                // While live with no pending seek, the maximum progress follows the position
                // itself.
                maxSeekProgress.postValue(if(isLiveStreaming && isInTime == null) minSeek else maxSeek)
                minSeekProgress.postValue(posSeek)
                absoluteMinSeekProgress.postValue(getAbsoluteMinProgress())

                this.textViewTimeStart.postValue(Util.getFormattedPlayerTime24h(textViewStartTime?.millis ?: 0, programVisibility, false))
                this.textViewTimeDuration.postValue(Util.getFormattedPlayerTime24h(textViewEndTime?.millis ?: 0, programVisibility, false))
                this.posSeekProgress.postValue(minSeek)


                this.textViewTimeProgress.postValue(Util.getFormattedPlayerTime24h(isInTime?.millis ?: seekData.positionDate.millis, programVisibility))
            }
        }

    }

    /**
     * Fraction of the program before the earliest playable time: (min − start) / duration in ms.
     * For example, start 20:00, min 20:15 and duration 3600 s give 0.25. A negative value becomes
     * 0, and non-TV content gives 0.
     */
    private fun getAbsoluteMinProgress(): Float {
        val streamingContent = streamingManager.streamContentSubject.value
        if (streamingContent is StreamingContentTypeTv) {
            streamingContent.program?.let { program ->

                val min = getMinimumTime(streamingContent.channel, program)
                        ?: (streamSeekBarData.value)?.positionDate

                val positionDate = min?.millis?.let {
                    min.millis - program.startDate!!.time
                } ?: 0

                return (max(positionDate, 0).toFloat()
                        / (program.duration * 1000))
            }
        }
        return 0f

    }

    // Earliest start reachable by instant restart: program length plus the live pause buffer before livePosition
    private fun getInstantRestartStartDate (
            channel: ChannelData,
            program: ProgramEntry.Epg?,
            livePosition: DateTime
    ) : DateTime    {
        // For example, duration 3600 s and a live pause of 30 minutes give 3,600,000 + 1,800,000 =
        // 5,400,000 ms before livePosition.
        val startDelta = 1000 * (
                if(instantRestartProgramDuration == 0)
                    (program?.duration?.toLong() ?: 0)
                else
                    instantRestartProgramDuration.toLong()
                ) + (channel.livePauseDuration?.times(
                60 * 1000) ?:0)

        return livePosition.minus(startDelta)
    }


    /**
     * Checks each channel's systemName, then its sub-channel's, in list order, and returns the
     * first match.
     */
    private fun getChannel(channelName: String) : ChannelData? {
        val channels = channelDataRepository.allChannels.value as? List<ChannelData>

        channels?.let {
            for (channel in channels) {
                if (channel.systemName == channelName) {
                    return channel
                } else if (channel.subChannel?.systemName == channelName) {
                    return channel.subChannel
                }
            }
        }

        return null
    }


    /**
     * The in-place seek depends on the allowed type. Live seeks to the live position. Instant
     * restart starts a new stream unless the content already is instant restart. Everything else
     * seeks to the program offset.
     */
    private fun onSeek(allowedProgram: AllowedProgram, seekPosition: Long, livePosition: Long, dateTimePosition: DateTime, streamingContentType: StreamingContentTypeTv) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            when {
                allowedProgram.programType == ProgramType.LIVE -> {
                    liveSeek(livePosition)
                }
                allowedProgram.programType == ProgramType.INSTANT_RESTART && !streamingContentType.instantRestart -> {
                    instantRestartSeek(allowedProgram, dateTimePosition)
                }
                else -> {
                    standardSeek(seekPosition)
                }
            }
        }
    }

    /**
     * The position is an offset from the program start. Clearing the pending date after 100 ms
     * ends the seek.
     */
    private fun liveSeek(seekPosition: Long) {
        player.setPosition(seekPosition)
        isLiveStreaming.onNext(true)
        resetSeekDiffValue.onNext(true)
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe {
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    /**
     * The offset into the restart stream is the target's offset from program start minus how far
     * the stream starts after the program start. For example, program 20:00, restart start 20:10
     * and target 20:25 give 1,500,000 − 600,000 = 900,000, which is 900 s.
     */
    private fun instantRestartSeek(allowedProgram: AllowedProgram, seekPosition: DateTime) {
        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            val startTime = program.startDate!!.toDateTime()
            val possibleTime = seekPosition.millis - startTime.millis // seek position
            val deltaDate = DateTime.now()
            val possibleRestartDate = getInstantRestartStartDate(channel, program, deltaDate)

            val possibleStartDiff = if(possibleRestartDate .compareTo(startTime) > 0)
                possibleRestartDate.millis - startTime.millis
            else
                0

            val newPosition = possibleTime - possibleStartDiff
            val finalPosition = if (newPosition >= 0) newPosition else 0L
            switchedStreamDuringPlayback = true
            // The new stream opens at the target, so the next seek emission must be skipped.
            skipFirstSeekPositionDate = true
            streamingManager.startProgramActionWhileSeeking(allowedProgram, (finalPosition / 1000).toInt(),true)
            if (player == customPlayer) customPlayer?.stopTimer()
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    private fun standardSeek(seekPosition: Long) {
        player.setPosition(seekPosition)
        isLiveStreaming.onNext(false)
        resetSeekDiffValue.onNext(true)
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe {
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    /**
     * Starts a new stream for a seek into another channel or program, according to the allowed
     * type. NONE does nothing.
     */
    internal fun startProgramOnSeek(allowedProgram: AllowedProgram, millisSeekPosition: Long, serverDateTime: DateTime?) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            when (allowedProgram.programType) {
                ProgramType.LIVE -> startLiveProgram(allowedProgram)
                ProgramType.REPLAY -> startReplayProgram(allowedProgram, millisSeekPosition, serverDateTime)
                ProgramType.INSTANT_RESTART -> startInstantRestartProgram(allowedProgram, millisSeekPosition)
                else -> {
                }
            }
        }
    }

    /**
     * The live stream always opens at the edge, so no position is passed.
     */
    private fun startLiveProgram(allowedProgram: AllowedProgram) {
        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            streamingManager.startChannelAction(channel, program, false,true)
            if (player == customPlayer) customPlayer?.stopTimer()
            isLiveStreaming.onNext(true)
            resetSeekDiffValue.onNext(true)
        }
    }

    /**
     * When the program start is outside the time-shift range, the stream begins at the oldest
     * available point. For the local player that is timeshiftDuration + 120 s before now, with a
     * maximum of one hour after the program end. For Chromecast it is the server time minus
     * timeshiftDuration. The offset then drops the part before that point: start 20:00, stream
     * start 20:20 and position 1,800,000 give 600,000, which is 600 s.
     */
    private fun startReplayProgram(allowedProgram: AllowedProgram, seekPosition: Long, serverDateTime: DateTime?) {

        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            var timeShiftDate: DateTime? = null
            var maxTimeShiftDate: DateTime? = null

            if (!channel.isInTimeshiftRange(program.startDate)) {
                if (player == customPlayer) {
                    val customPlayerTime = DateTime.now().minus((channel.timeshiftDuration + 120) * 1000L)
                    timeShiftDate = customPlayerTime
                    maxTimeShiftDate = program.endDate!!.toDateTime().plus(60 * 60 * 1000)

                } else if (player == chromeCastPlayer) {
                    // The server time captured at seek time is preferred; otherwise the current
                    // one is used.
                    var chromeCastTime: DateTime? = serverDateTime?.minus(channel.timeshiftDuration.toLong() * 1000)
                    if(chromeCastTime == null)
                        chromeCastTime = streamingManager.serverDateTime?.minus(channel.timeshiftDuration.toLong() * 1000)
                    timeShiftDate = chromeCastTime
                }
            }


            var finalPosition = seekPosition

            timeShiftDate?.let {
                val possibleTime = it // possible start time
                val startTime = program.startDate!!.toDateTime()
                val possibleDiff = possibleTime.compareTo(startTime)

                val diff = if(possibleDiff > 0) possibleTime.millis - startTime.millis else 0

                finalPosition -= diff
            }



            streamingManager.startProgramActionWhileSeeking(allowedProgram, (finalPosition / 1000).toInt(), true, timeShiftDate, maxTimeShiftDate)

            if (player == customPlayer) customPlayer?.stopTimer()
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    /**
     * The offset is reduced by how far the restart window begins after the program start, the same
     * as in instantRestartSeek. Negative results become 0 s.
     */
    private fun startInstantRestartProgram(allowedProgram: AllowedProgram, seekPosition: Long) {
        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            val instantRestartStartDate = getInstantRestartStartDate(
                    channel,
                    program,
                    DateTime.now()
            )

            val startTime = program.startDate!!.toDateTime()
            val possibleDiff = instantRestartStartDate.compareTo(startTime)
            val seekDiff = if(possibleDiff > 0) instantRestartStartDate.millis - startTime.millis else 0

            Timber.e("startInstantRestartProgram ----------------> seekPosition = $seekPosition, seekDiff = $seekDiff")
            val finalPosition = seekPosition - seekDiff
            streamingManager.startProgramActionWhileSeeking(allowedProgram, (if (finalPosition >= 0) finalPosition / 1000 else 0).toInt(), true, null, null)
            if (player == customPlayer) customPlayer?.stopTimer()

            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    // Earliest playable time of the program, or null when nothing before now can be played
    fun getMinimumTime(channel: ChannelData, program: ProgramEntry.Epg): DateTime? {
        // Takes the earlier of the time-shift start (now − tsDuration seconds) and the
        // instant-restart start, each only when allowed. A fallback pair replaces it when earlier.
        // When neither applies, the result equals now and null is returned. For example, time
        // shift of 7200 s and a restart start of now − 1.5 h give now − 2 h.
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val currentTime = DateTime.now()

        val streamingContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv

        val isWatchingTimeShiftIsAllowed = Util.isWatchingTimeShiftAllowed(channel, program, deviceType, context)

        val instantRestartAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, context, streamingContent?.instantRestart == true || streamingContent?.live == true)

        var timeShiftStartDate =
                if (isWatchingTimeShiftIsAllowed)
                    currentTime.minusSeconds(channel.tsDuration)
                else
                    currentTime

        val instantRestartStartDate =
                if (instantRestartAllowed)
                    getInstantRestartStartDate(channel, program, currentTime)
                else
                    currentTime

        if (timeShiftStartDate.compareTo(instantRestartStartDate) >= 0) {
            timeShiftStartDate = instantRestartStartDate
        }

        channel.subChannel?.let { fallbackChannel ->
            if (program.fallbackEPG != null) {
                val isFallbackTimeShiftIsAllowed = Util.isWatchingTimeShiftAllowed(fallbackChannel, program.fallbackEPG, deviceType, context)
                val fallbackTimeShiftStartDate =
                        if (isFallbackTimeShiftIsAllowed)
                            currentTime.minusSeconds(fallbackChannel.tsDuration)
                        else
                            currentTime

                val fallbackInstantRestartAllowed = Util.isInstantRestartAllowed(fallbackChannel, program.fallbackEPG, deviceType, context, streamingContent?.instantRestart == true || streamingContent?.live == true)
                val fallbackInstantRestartStartDate =
                        if (fallbackInstantRestartAllowed)
                            getInstantRestartStartDate(fallbackChannel, program.fallbackEPG, currentTime)
                        else
                            currentTime

                val fallbackTimeShiftMin =
                        if (fallbackTimeShiftStartDate.compareTo(fallbackInstantRestartStartDate) >= 0)
                            fallbackInstantRestartStartDate
                        else
                            fallbackTimeShiftStartDate

                // A fallback value equal to now means nothing on the fallback is playable, so it
                // is ignored.
                if (fallbackTimeShiftMin != currentTime) {
                    if (fallbackTimeShiftMin.compareTo(timeShiftStartDate) < 0) {
                        return fallbackTimeShiftMin
                    }
                }
            }
        }

        return if (timeShiftStartDate != currentTime) timeShiftStartDate else null
    }

    // Function used to determine whether forward winding is allowed for the current stream content
    fun hasForwardWinding(): Boolean {
        // A recording whose channel name is not found gives false. A recording without a name,
        // other content, or no content gives true.
        streamingManager.streamContentSubject.value?.let { streamContentSubject ->
            if (streamContentSubject is StreamingContentTypeTv) {
                return streamContentSubject.channel.forwardWinding
            } else if (streamContentSubject is StreamingContentTypeRecording) {
                streamContentSubject.recording.chName?.let {
                    val channel = getChannel(it)
                    return channel?.pvrForwardWinding ?: false
                }
            }
        }

        return true
    }

    // Function used to determine whether backward winding is allowed for the current stream content
    fun hasBackwardWinding(): Boolean {
        streamingManager.streamContentSubject.value?.let { streamContentSubject ->
            if (streamContentSubject is StreamingContentTypeTv) {
                return streamContentSubject.channel.backwardWinding
            } else if (streamContentSubject is StreamingContentTypeRecording) {
                streamContentSubject.recording.chName?.let {
                    val channel = getChannel(it)
                    return channel?.pvrBackwardWinding ?: false
                }
            }
        }

        return true
    }

    // Function used to determine whether the player is ready for seeking;
    // the custom player is ready only while its timer is running
    fun isPlayerReadyForSeeking() : Boolean {
        if (player == customPlayer) {
            return customPlayer.isTimerRunning
        }
        return true
    }

    /**
     * Most time-shift and visibility logic applies only when this is true.
     */
    fun isTv() = streamingManager.streamContentSubject.value is StreamingContentTypeTv

    // Walks up to the top-most parent channel and program while both have a parent
    fun getParentProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?
    ): Pair<ChannelData?, ProgramEntry.Epg?> {
        var ch = channel
        var pr = program
        while (ch?.parentChannel != null && pr?.parentProgram != null) {
            ch = ch.parentChannel
            pr = pr.parentProgram
        }

        return Pair(ch, pr)
    }

    /**
     * Wraps to the last channel. It skips a channel that does not stream when its sub-channel also
     * does not, recursing from there. A channel without a sub-channel is chosen even when not
     * streaming. An unknown channel gives index -1, which also wraps to the last.
     */
    fun switchToPreviousChannel(currentChannel: ChannelData) {
        val currentChannelIndex = getChannelIndex(currentChannel) ?: return
        var previousChannelIndex = currentChannelIndex - 1
        if (previousChannelIndex < 0) {
            previousChannelIndex = channels.value!!.lastIndex
        }

        channels.value?.get(previousChannelIndex)?.let { previousChannel ->
            if (!previousChannel.streaming && previousChannel.subChannel?.streaming == false) {
                switchToPreviousChannel(previousChannel)
            } else {
                switchToChannel(previousChannel)
            }
        }
    }

    /**
     * Wraps to the first channel, skipping like the previous-channel method. An unknown channel
     * gives index -1, so the next one is the first.
     */
    fun switchToNextChannel(currentChannel: ChannelData) {
        val currentChannelIndex = getChannelIndex(currentChannel) ?: return
        var nextChannelIndex = currentChannelIndex + 1
        if (nextChannelIndex > channels.value!!.lastIndex) {
            nextChannelIndex = 0
        }

        channels.value?.get(nextChannelIndex)?.let { nextChannel ->
            if (!nextChannel.streaming && nextChannel.subChannel?.streaming == false) {
                switchToNextChannel(nextChannel)
            } else {
                switchToChannel(nextChannel)
            }
        }
    }

    private fun switchToChannel(channel: ChannelData) {
        streamingManager.startChannelAction(channel)
    }

    /**
     * Matches either the main channel or its sub-channel, so sub-channel content zaps from its
     * parent's position.
     */
    private fun getChannelIndex(channel: ChannelData): Int? =
        channels.value?.indexOfFirst {
            it == channel || it.subChannel == channel
        }

    /**
     * Blocks the calling thread for up to 2 s. A timeout or failure is only logged, and the
     * details stay unchanged.
     */
    fun loadProgramDetails() {
        if (channel.value != null && program.value != null) {
            try {
                program.value!!.details = programRepository.getProgramEntryDetails(channel.value!!.id, program.value!!.id)
                    .timeout(2, TimeUnit.SECONDS).blockingGet()
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
            }
        }
    }

    /**
     * Same index arithmetic as switchToPreviousChannel, but without skipping non-streaming
     * channels.
     */
    fun getPreviousChannelLogo(channel: ChannelData, inverted: Boolean = false): String? {
        val currentChannelIndex = getChannelIndex(channel) ?: return null
        var previousChannelIndex = currentChannelIndex - 1
        if (previousChannelIndex < 0) {
            previousChannelIndex = channels.value!!.lastIndex
        }

        return channels.value?.get(previousChannelIndex)?.getChannelLogo(inverted)
    }

    fun getNextChannelLogo(channel: ChannelData, inverted: Boolean = false): String? {
        val currentChannelIndex = getChannelIndex(channel) ?: return null
        var nextChannelIndx = currentChannelIndex + 1
        if (nextChannelIndx > channels.value!!.lastIndex) {
            nextChannelIndx = 0
        }

        return channels.value?.get(nextChannelIndx)?.getChannelLogo(inverted)
    }

    /**
     * For sub-channel content, playback goes live on the parent when live rights allow it for the
     * parent's current program, taken from the zapper data or else the stored parent program.
     * Otherwise the current channel goes live.
     */
    fun goToLive() {
        val currentChannel = channel.value
        val currentProgram = program.value
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt


        currentChannel?.let { currChannel ->
            currentProgram?.let { currProgram ->
                if (currChannel.parentChannel != null && currProgram.parentProgram != null) {
                    var liveChannel = currChannel.parentChannel
                    val parentProgramNow =
                        getProgramNow(currChannel.parentChannel) ?: currProgram.parentProgram
                    if (Util.getWatchingLiveRights(
                            liveChannel,
                            parentProgramNow,
                            deviceType,
                            getApplication<Application>().applicationContext
                        ) == Right.ALLOWED
                    ) {
                        streamingManager.startChannelAction(liveChannel!!)
                        return@let
                    }
                }

                streamingManager.startChannelAction(currChannel)
            }
        }
    }

    /**
     * Sub-channel content restarts the parent program on the parent channel. Otherwise the current
     * program restarts.
     */
    fun restartProgram() {
        val currentChannel = channel.value
        val currentProgram = program.value

        currentChannel?.let { currChannel ->
            currentProgram?.let { currProgram ->
                if (currChannel.parentChannel != null && currProgram.parentProgram != null) {
                    val liveChannel = currChannel.parentChannel
                    streamingManager.startProgramAction(
                        liveChannel!!,
                        currProgram.parentProgram!!
                    )
                } else {
                    streamingManager.startProgramAction(currChannel, currProgram)
                }
            }
        }
    }

    /**
     * Live rights are checked on the top parent channel for its current program from the zapper
     * data, which is null before that data loads. Non-TV content is never live-capable.
     */
    private fun checkIfLiveIsAllowed(streamContent: StreamingContentType){

        if(streamContent is StreamingContentTypeTv){
            val absoluteParentChannel = getParentProgram(streamContent.channel, streamContent.program).first
            val programNow = getProgramNow(absoluteParentChannel)
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

            val isWatchingLiveAllowed = Util.isWatchingLiveAllowed(
                absoluteParentChannel,
                programNow,
                deviceType,
                getApplication<Application>().applicationContext
            )

            if (isWatchingLiveAllowed) {
                if (isLiveAllowed.value != true) {
                    isLiveAllowed.postValue(true)
                }
            } else {
                if (isLiveAllowed.value != false) {
                    isLiveAllowed.postValue(false)
                }
            }
        } else {
            if (isLiveAllowed.value != false) {
                isLiveAllowed.postValue(false)
            }
        }
    }

    /**
     * Looks up the channel's current program by channel id in the zapper data; it is null when not
     * loaded or not found.
     */
    fun getProgramNow(channel: ChannelData?): ProgramEntry.Epg? {
        channel?.let {
            val programsNow = channelProgramData.value?.data?.find { pair ->
                pair.first.id == channel.id
            }

            return programsNow?.second?.epg
        }

        return null
    }

    /**
     * TV content is restartable when time shift or instant restart is allowed on the top parent.
     * Recordings are always restartable, and other content never is.
     */
    private fun checkIfRestartIsAllowed(streamContent: StreamingContentType){

        if(streamContent is StreamingContentTypeTv){

            val (absoluteParentChannel, absoluteParentProgram) = getParentProgram(streamContent.channel, streamContent.program)

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

            if(absoluteParentChannel == null || absoluteParentProgram == null) {
                if (isRestartAllowed.value != false) {
                    isRestartAllowed.postValue(false)
                }
                return
            }

            if (Util.isWatchingTimeShiftAllowed(absoluteParentChannel, absoluteParentProgram, deviceType, getApplication<Application>().applicationContext)
                || Util.isInstantRestartAllowed(absoluteParentChannel, absoluteParentProgram, deviceType, getApplication<Application>().applicationContext)) {
                if (isRestartAllowed.value != true) {
                    isRestartAllowed.postValue(true)
                }
            } else {
                if (isRestartAllowed.value != false) {
                    isRestartAllowed.postValue(false)
                }
            }

        } else if(streamContent is StreamingContentTypeRecording){
            if (isRestartAllowed.value != true) {
                isRestartAllowed.postValue(true)
            }
        } else {
            if (isRestartAllowed.value != false) {
                isRestartAllowed.postValue(false)
            }
        }
    }

    /**
     * False only for TV content when the position is at or before the minimum time. For example,
     * minimum 20:00 and position 20:00 give false. Without a minimum time or a position, pausing
     * is allowed.
     */
    fun canBePaused() : Boolean {
        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent is StreamingContentTypeTv) {
            streamContent.program?.let { program ->
                val minimumTime = getMinimumTime(streamContent.channel, program)

                val currentPosition = streamSeekBarData.value?.positionDate
                if (currentPosition != null && minimumTime != null && currentPosition <= minimumTime) {
                    return false
                }
            }
        }
        return true
    }
}
