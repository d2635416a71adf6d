/*
 * Holds the player screen's state as LiveData and Rx subjects, and recomputes whether each
 * playback control should be shown. Each visibility getter reads the current content from the
 * shared StreamingManager's streamContentSubject and the latest seek-bar snapshot in
 * streamSeekBarData. It picks View.VISIBLE or View.GONE, posts that to a private LiveData and
 * returns that same LiveData for the UI to observe. Once a control's conditions pass, remote mode
 * forces it visible; otherwise it follows widgetVisibility, treating an unset value as GONE. Until
 * streamSeekBarData has emitted, every seek control and the TV play/pause button resolve to GONE.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.StreamingAccess
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PlayerImpl
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.toDateTime
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.joda.time.DateTime

/**
 * Lives as long as its AndroidViewModel scope, so its subjects and LiveData keep their last values
 * across configuration changes.
 */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    //region vars
    var resumeTimerDisposable: Disposable? = null

    var seekingDiff: Int = 0

    /**
     * A single shared instance whose subjects supply both the current content and a fallback
     * player, so what this view model reports follows whatever the manager is currently streaming.
     */
    private val streamingManager: StreamingManager = StreamingManager.getInstance()

    var streamingAccess: StreamingAccess? = null

    /**
     * BehaviorSubject keeps the latest seek-bar snapshot; the getters below only read .value, so
     * they see the most recent emission and never wait for a new one.
     */
    val streamSeekBarData: BehaviorSubject<StreamingSeekbar> = BehaviorSubject.create()
    val isLiveStreaming: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val customPlayerSetupDelegate: PublishSubject<Boolean> = PublishSubject.create()
    val seekPositionDate: BehaviorSubject<SeekPositionDate> = BehaviorSubject.create()
    val zapperContent: BehaviorSubject<StreamingContentType> = BehaviorSubject.create()
    val resetSeekDiffValue: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Private so only this class sets the player it prefers; the player getter checks it before
     * the manager's subject.
     */
    private val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()

    val showMobilePlayer: PublishSubject<StreamingContentType> = PublishSubject.create()

    private val playPauseSaving: Long = 0L

    // Own player first, then the manager's player, then the placeholder
    private val player: IPlayer
        get() = iPlayer.value ?: streamingManager.iPlayerSubject.value ?: placeholderPlayer
    /**
     * lateinit: if both subjects are empty and this has not been assigned, reading player throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var placeholderPlayer: PlayerImpl

    var program: MutableLiveData<ProgramEntry.Epg> = MutableLiveData()
    var channel: MutableLiveData<ChannelData> = MutableLiveData()
    var isUserSeeking: MutableLiveData<Boolean> = MutableLiveData()
    val channelSorter: MutableLiveData<String> = MutableLiveData()
    /**
     * Base visibility that every control getter falls back to outside remote mode; a null value
     * becomes GONE in all getters except getWidgetLiveTextVisibility.
     */
    val widgetVisibility: MutableLiveData<Int> = MutableLiveData()
    /**
     * Only an explicit true counts as remote mode; null and false both fall through to
     * widgetVisibility.
     */
    val isInRemoteMode: MutableLiveData<Boolean> = MutableLiveData()
    val isBuffering: MutableLiveData<Boolean> = MutableLiveData()
    val textViewTimeProgress: MutableLiveData<String> = MutableLiveData()
    val textViewTimeDuration: MutableLiveData<String> = MutableLiveData()
    val textViewTimeStart: MutableLiveData<String> = MutableLiveData()
    var isPlaying: MutableLiveData<Boolean> = MutableLiveData()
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
    val closePlayerEvent: PublishSubject<Boolean> = PublishSubject.create()
    val maxSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val minSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val posSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val absoluteMinSeekProgress: MutableLiveData<Float> = MutableLiveData()
    val liveMarkerIsVisible: MutableLiveData<Boolean> = MutableLiveData()
    val isUserZapping: MutableLiveData<Boolean> = MutableLiveData()
    val isLiveAllowed: MutableLiveData<Boolean> = MutableLiveData()
    val isRestartAllowed: MutableLiveData<Boolean> = MutableLiveData()
    val isPlayingInTimeShift: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Private backing fields; callers reach them only through the getters, which recompute and
     * post a fresh value on every call.
     */
    private val playPauseVisibility: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingBackwardVisibility15: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingBackwardVisibility60: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingForwardVisibility15: MutableLiveData<Int?> = MutableLiveData()
    private val widgetSeekingForwardVisibility60: MutableLiveData<Int?> = MutableLiveData()
    private val widgetLiveTextVisibility: MutableLiveData<Int?> = MutableLiveData()

    //endregion

    //region getters

    fun getPlayPauseVisibility(): MutableLiveData<Int?> {
        // TV content needs a known program, a seek position, time-shift or live pause, and a
        // position no earlier than the channel's minimum time; any other content type shows the
        // button whenever the widgets are shown.
        val v = if (isTv()) {
            val cont = streamingManager.streamContentSubject.value

            val contTv = cont as? StreamingContentTypeTv

            val program = contTv?.program

            if (program != null && streamSeekBarData.value?.positionDate != null) {
                // With playPauseSaving at 0 this subtracts nothing, so currentTime equals the
                // snapshot's positionDate.
                val currentTime = streamSeekBarData.value!!.positionDate.minus(playPauseSaving)
                // program is non-null only when contTv is, so contTv!! cannot throw here.
                if ((hasTimeShift() || hasLivePause()) && currentTime >= getMinimumTime(contTv!!.channel, program)) {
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
        // postValue dispatches on the main thread later, so the returned LiveData may still hold
        // the previous value when this returns; two quick calls before dispatch keep only the
        // last.
        playPauseVisibility.postValue(v)
        return playPauseVisibility
    }

    fun getWidgetSeekingBackwardVisibility15(): MutableLiveData<Int?> {
        // Non-TV content passes the first check outright; TV needs time-shift or reverse seeking
        // while paused. Backward winding is required in both cases.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekReverseAvailable()) && hasBackwardWinding()) {

            val cont = streamingManager.streamContentSubject.value

            val program: ProgramEntry.Epg?
            when (cont) {
                is StreamingContentTypeTv -> program = cont.program
                is StreamingContentTypeRecording -> program = cont.recording as ProgramEntry.Epg?
                else -> program = null
            }

            if (program != null) {

                // Lower bound for rewinding: the channel's minimum time for TV with channel data,
                // otherwise the epoch, which lets any positive position pass.
                var min: DateTime = if (isTv() && cont?.channelData != null) {
                    getMinimumTime(cont.channelData!!, program)
                } else {
                    DateTime(0)
                }

                // The bound is raised to the program start for TV, so rewinding never crosses into
                // the previous program. Example: minimum 20:00 and program start 20:15 give min
                // 20:15.
                if (isTv() && toDateTime(program.startDate) > min) {
                    min = toDateTime(program.startDate)
                }

                val positionDate = streamSeekBarData.value?.positionDate
                // Shown only if a 15-second jump stays at or after min. Example: min 20:15 and
                // position 20:15:10 give 20:14:55 < min, so GONE; position 20:15:20 gives
                // 20:15:05, so the button shows.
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

    /**
     * Same rules as the 15-second backward getter, checked with a 60-second step, so any change to
     * one should be mirrored in the other.
     */
    fun getWidgetSeekingBackwardVisibility60(): MutableLiveData<Int?> {


        val v = if ((!isTv() || hasTimeShift() || isPauseSeekReverseAvailable()) && hasBackwardWinding()) {

            val cont = streamingManager.streamContentSubject.value

            val program: ProgramEntry.Epg?
            when (cont) {
                is StreamingContentTypeTv -> program = cont.program
                is StreamingContentTypeRecording -> program = cont.recording as ProgramEntry.Epg?
                else -> program = null
            }

            if (program != null) {

                var min: DateTime = if (isTv() && cont?.channelData != null) {
                    getMinimumTime(cont.channelData!!, program)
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

        // Mirrors the backward gate, using forward seeking while paused and forward winding.
        val v = if ((!isTv() || hasTimeShift() || isPauseSeekForwardAvailable()) && hasForwardWinding()) {
            val streamSeek = streamSeekBarData.value

            if (streamSeek != null) {
                // Upper bound starts at the snapshot's maxDate and, for TV with a program end
                // date, is lowered to that end so seeking stays inside the current program.
                var max = streamSeek.maxDate
                val cont = streamingManager.streamContentSubject.value
                val contTv = cont as? StreamingContentTypeTv

                val endDate = contTv?.program?.endDate

                if (endDate != null && toDateTime(endDate) < max) {
                    max = toDateTime(endDate)
                }

                // Example: maxDate 21:10 and program end 21:00 give max 21:00. Position 20:59:30
                // plus 15 seconds is 20:59:45 ≤ max, so the control shows; plus 60 seconds would
                // be 21:00:30, which hides the 60-second control.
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
        // Same bound logic as the 15-second forward getter, checked with a 60-second step.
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

                // A position within the last minute before max hides this control while the
                // 15-second one may still show.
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
        // Copies widgetVisibility as is, so a null passes through rather than becoming GONE, and
        // remote mode has no effect here.
        widgetLiveTextVisibility.postValue(widgetVisibility.value)
        return widgetLiveTextVisibility
    }
    //endregion
}
