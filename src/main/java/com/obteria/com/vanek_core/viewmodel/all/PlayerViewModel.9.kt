package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.cast.framework.CastSession
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerAssetSelection
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Keeps one active player in iPlayer; each setup method stops the other players before publishing
 * its own, so only one plays at a time.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    enum class ProgramType { NONE, LIVE, REPLAY, INSTANT_RESTART }

    enum class SeekDirection { BACKWARD, NONE, FORWARD }

    companion object

    lateinit var streamingManager: StreamingManager
    lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable
    private var assetsDisposable: Disposable? = null
    private lateinit var playerAssets: MutableLiveData<Resource<Triple<List<Video>, List<Audio>, List<Subtitle>>>>

    private lateinit var context: Context
    private lateinit var rightsRepository: RightsRepository
    private lateinit var closePlayerEvent: PublishSubject<Boolean>
    private lateinit var zapperObservable: Observable<List<Pair<ChannelData, ProgramEntry>>>
    private lateinit var channelProgramData: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>>

    private lateinit var chromeCastPlayer: ChromeCastPlayer
    private lateinit var stbPlayer: StbPlayer
    private lateinit var customPlayer: CustomPlayer

    private lateinit var iPlayer: BehaviorSubject<IPlayer>
    private lateinit var error: MutableLiveData<Throwable>
    private lateinit var channel: MutableLiveData<ChannelData>

    fun startLoadingZapperData() {
        Timber.e("startLoadingZapperData")
        channelProgramData.postValue(Resource.loading())
        // The first load takes only one emission; the minute reloads below subscribe again on
        // every tick.
        zapperObservable
                .take(1).subscribeOn(Schedulers.io())
                .subscribe({
                    channelProgramData.postValue(Resource.success(it))
                    // Live rights are checked again against fresh program data, and only when some
                    // content is set.
                    streamingManager.streamContentSubject.value?.let { checkIfLiveIsAllowed(it) }
                }, {
                    channelProgramData.postValue(Resource.error(it))
                })

        // The first tick lands one second past the next full minute, then repeats every minute. At
        // 45 seconds past, this gives 16 s; the range is 2 to 61 s.
        val secondsToMinute = 61 - DateTime.now().secondOfMinute
        Observable.interval(secondsToMinute.toLong(), 60, TimeUnit.SECONDS)
                .subscribe({
                    val d = zapperObservable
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

    override fun onCleared() {
        super.onCleared()
        getPlayer().setView(null)
        getPlayer().cleanup()
        getPlayer().stop()
        Timber.e(toString() + ", onCleared")

        // android tv is special case here
        if (VanekCore.default?.buildFlavor?.isTV == true)
            clearDisposables()
    }

    fun clearDisposables() {
        compositeDisposable.dispose()
        disposable.dispose()
    }

    // used when next player is used to continue playing from current position
    private fun getProgressPositionForCasting(): Long {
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

    fun setupStbPlayer(device: RemoteDevice) {
        // Read before iPlayer switches, because the position comes from the player that is current
        // now.
        val nextOpenProgress = getProgressPositionForCasting()
        Timber.e("setupStbPlayer, next openProgress = $nextOpenProgress")

        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()

        stbPlayer.remoteDevice.onNext(device)
        iPlayer.onNext(stbPlayer)

        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent != null && streamContent !is StreamingContentTypeOff) {
            // toInt keeps the low 32 bits; millisecond positions fit up to about 24.8 days.
            streamContent.progress = nextOpenProgress.toInt()
            getPlayer().startPlayback(streamContent)
        }
    }

    fun setupChromeCastPlayer(session: CastSession?) {
        Timber.e("setupChromeCastPlayer")
        // A null session changes nothing and the current player keeps running.
        if (session != null) {
            // Unlike the STB path, this defaults to 0 and skips the timeshift check.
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

    fun setupCustomPlayer(view: voSurfaceView?) {
        var nextOpenProgress = iPlayer.value?.position ?: 0L

        // nextOpenProgress is time in ms. customPlayer expects seconds here
        nextOpenProgress /= 1000

        stbPlayer.stop()
        chromeCastPlayer.stop()
        customPlayer.stop()
        customPlayer.dispose()

        // A fresh instance is needed because the previous one was disposed just above.
        customPlayer = CustomPlayer(streamingManager)
        Timber.e("setupCustomPlayer, next openProgress = $nextOpenProgress")

        // Without a view the player is published but never set up on a surface.
        if (view != null) {
            customPlayer.setup(context, view)
        }

        iPlayer.onNext(customPlayer)

        streamingManager.streamContentSubject.value?.let { item ->
            (item as? StreamingContentTypeTv)?.let { streamContentTypeTv ->
                streamContentTypeTv.live = isPlayingLive()
            }
            item.progress = nextOpenProgress.toInt()
            // Re-emitting the same item with shouldBeStarted lets subscribers restart playback on
            // the new player; isPlayingLive runs after the new player is published.
            item.shouldBeStarted = true
            streamingManager.streamContentSubject.onNext(item)
        }
    }

    fun requestPlayerAssetSelection() {
        // Only one asset subscription may exist; switchMap drops the previous player's assets when
        // the player changes.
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
        getPlayer().resumePlayer()
    }

    /**
     * A null content value also passes, since null is not StreamingContentTypeOff.
     */
    private fun contentIsPlayedLocally() = streamingManager.streamContentSubject.value !is StreamingContentTypeOff && iPlayer.value is CustomPlayer

    fun closePlayer() {
        closePlayerEvent.onNext(true)
    }

    /**
     * Walks to the top of the channel hierarchy, tries HD live, replay, then instant restart, then
     * steps down through sub channels as SD in the same order. The first allowed option wins; null
     * input or no allowed option gives NONE with no channel.
     */
    private fun getAllowedProgram(channel: ChannelData?, program: ProgramEntry.Epg?, position: DateTime, livePosition: DateTime, autoStarted: Boolean, forceIgnoreInstantRestartActualProgramCheck: Boolean = false): AllowedProgram {
        if (channel == null || program == null) return AllowedProgram(null, null, false, ProgramType.NONE)

        var mainChannel: ChannelData = channel
        var mainProgram: ProgramEntry.Epg = program

        val parentPair = getParentProgram(mainChannel, mainProgram)
        // The parent pair replaces the input only when both channel and program are found.
        if (parentPair.first != null && parentPair.second != null) {
            mainChannel = parentPair.first!!
            mainProgram = parentPair.second!!
        }

        val streamContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv

        // Content already in instant restart relaxes the one-HD-device restriction for the rights
        // check.
        val ignoreInstantRestartActualProgramCheck = (streamContent?.instantRestart ?: false) || forceIgnoreInstantRestartActualProgramCheck

        var subLoopChannel = mainChannel
        var subLoopProgram = mainProgram
        // Climbs channel and program together and stops when either chain ends, so both stay at
        // the same level.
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
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = false, allowedType = ProgramType.LIVE)
            }
        }
        // Replay needs both the right and a position inside the channel's timeshift range.
        if (Util.getWatchingTimeShiftRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, true) == Right.ALLOWED && subLoopChannel.isInTimeshiftRange(position)) {
            Timber.e("getAllowedProgram hd-replay is allowed")
            return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = false, allowedType = ProgramType.REPLAY)
        }
        if (Util.getInstantRestartRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, ignoreActualProgramCheck = ignoreInstantRestartActualProgramCheck) == Right.ALLOWED &&
                (autoStarted || isInstantRestartAllowed(position = position, ch = subLoopChannel, program = subLoopProgram))) {
            Timber.e("getAllowedProgram hd-instant-restart is allowed")
            return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = false, allowedType = ProgramType.INSTANT_RESTART)
        }

        // Descends only while both a sub channel and a fallback program exist.
        while (subLoopChannel.subChannel != null && subLoopProgram.fallbackEPG != null) {
            subLoopChannel = subLoopChannel.subChannel!!
            subLoopProgram = subLoopProgram.fallbackEPG!!

            // SD rights
            if (position > livePosition.minus(5000)  /*current live position*/) {
                if (Util.getWatchingLiveRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context) == Right.ALLOWED) {
                    Timber.e("getAllowedProgram sd-live is allowed")
                    return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = true, allowedType = ProgramType.LIVE)
                }
            }
            if (Util.getWatchingTimeShiftRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, true) == Right.ALLOWED && subLoopChannel.isInTimeshiftRange(position)) {
                Timber.e("getAllowedProgram sd-replay is allowed")
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = true, allowedType = ProgramType.REPLAY)
            }
            if (Util.getInstantRestartRights(channel = subLoopChannel, programEntry = subLoopProgram, deviceType = deviceType, context = context, ignoreActualProgramCheck = ignoreInstantRestartActualProgramCheck) == Right.ALLOWED &&
                    (autoStarted || isInstantRestartAllowed(position = position, ch = subLoopChannel, program = subLoopProgram))) {
                Timber.e("getAllowedProgram sd-instant-restart is allowed")
                return AllowedProgram(channel = subLoopChannel, program = subLoopProgram, isSdPlayer = true, allowedType = ProgramType.INSTANT_RESTART)
            }
        }

        Timber.e("getAllowedProgram nothing is allowed!!!")
        return AllowedProgram(channel = null, program = null, isSdPlayer = false, allowedType = ProgramType.NONE)
    }

    private fun isInstantRestartAllowed(position: DateTime, ch: ChannelData, program: ProgramEntry.Epg): Boolean {
        // Only the current channel or its sub channel can restart; any other channel is refused.
        if (ch != channel.value?.subChannel && ch != channel.value) {
            return false
        }

        val streamContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv
        if (streamContent != null) {

            var seekDirection: SeekDirection = SeekDirection.NONE
            // Direction comes from the requested position against the seek bar; without seek bar
            // data it stays NONE.
            val seekbarPosition = getStreamSeekBarData().value?.positionDate
            if (seekbarPosition != null) {
                if (position > seekbarPosition) {
                    seekDirection = SeekDirection.FORWARD
                } else if (position < seekbarPosition) {
                    seekDirection = SeekDirection.BACKWARD
                }
            }

            // The left edge is computed against a live point 5 s behind now.
            val leftEdge = getInstantRestartStartDate(channel = ch, program = program, livePosition = DateTime.now().minus(5000))
            val pauseDuration = ch.livePauseDuration

            // During instant restart, seeking either way needs a position at or after the left
            // edge plus the channel's seek flag; no seek needs a positive pause duration.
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
                    // Forward seeking on live falls through to the final false.
                    SeekDirection.FORWARD -> {
                        // not allowed
                    }
                    SeekDirection.BACKWARD -> {
                        return if (position >= leftEdge) ch.pauseSeekReverse else false
                    }
                    SeekDirection.NONE -> {
                        // On live without seeking, only a positive pause duration is needed; the
                        // left edge is not checked.
                        return if (pauseDuration != null && pauseDuration > 0) true else false
                    }
                }
            } else {
                // Content that is neither live nor instant restart never allows a restart.
                return false
            }
        }

        return false
    }
}
