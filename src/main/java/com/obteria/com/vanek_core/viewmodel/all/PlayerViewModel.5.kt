package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.StreamCompletedEvent
import com.obteria.com.vanek_core.utils.Util
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    var resumeTimerDisposable: Disposable? = null

    private lateinit var uiManager: UIManager

    private lateinit var streamingManager: StreamingManager

    private lateinit var rightsRepository: RightsRepository

    private lateinit var context: Context

    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>

    private lateinit var iPlayer: BehaviorSubject<IPlayer>

    private lateinit var showMobilePlayer: PublishSubject<StreamingContentType>

    private var playPauseSaving = 0L

    lateinit var program: MutableLiveData<ProgramEntry.Epg>

    private lateinit var channel: MutableLiveData<ChannelData>

    private lateinit var isPlaying: MutableLiveData<Boolean>

    private lateinit var playerState: MutableLiveData<VOOSMPType.VO_OSMP_STATE>

    private lateinit var aspectRatio: MutableLiveData<Double>

    private lateinit var channels: MutableLiveData<List<ChannelData>>

    private lateinit var endOfFileEvent: MutableLiveData<StreamingContentType>

    private lateinit var isRadioAnimationEnabled: MutableLiveData<Boolean>

    private lateinit var compositeDisposable: CompositeDisposable

    private lateinit var disposable: CompositeDisposable

    fun togglePlayPause(view: View?) {
        Timber.e("togglePlayPause, isPlaying = " + isPlaying.value)
        // Any pending auto-resume is cancelled so a manual play or a new pause never leaves an
        // older timer running.
        resumeTimerDisposable?.dispose()
        if (isPlaying.value == true) {
            // The live flag is cleared before pausing so isPlayingLive reports false from then on.
            isLiveStreaming.onNext(false)
            handleOnPauseProgram()
            pausePlayer()
        } else {
            handleOnPlayProgram()
            playPlayer()
        }
        restartWidgetFadeOut()
    }

    fun showPauseDeactivatedMessageBox() {
        val app = getApplication<Application>()
        val title = app.getString(R.string.messagebox_title_livepause)
        val message = app.getString(R.string.nolivepause_messagebox)
        val ok = MessageBoxModel.ActionData(null, app.getString(R.string.ok), true)
        val messageModel = MessageBoxModel(title, message, MessageBoxModel.Companion.Orientation.HORIZONTAL, listOf(ok), false)
        uiManager.messageBoxSubject.onNext(messageModel)
    }

    fun hasLivePause(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val seekData = streamSeekBarData.value ?: return false
        // When the device type is unknown, rights are checked as for MobileOtt.
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val context = getApplication<Application>().applicationContext
        return Util.isInstantRestartAllowed(content.channel, content.program, deviceType, context, content.instantRestart || content.live).let {
            if (it) {
                var startDateTime = getInstantRestartStartDate(content.channel, content.program, DateTime.now())
                if (content.channel.subChannel != null && content.program?.fallbackEPG != null) {
                    val fallbackStartDateTime = getInstantRestartStartDate(content.channel.subChannel!!, content.program?.fallbackEPG!!, DateTime.now())
                    // The earlier of the two restart points wins. For example, a main start of
                    // 20:00 and a fallback start of 19:45 gives 19:45.
                    if (fallbackStartDateTime < startDateTime) {
                        startDateTime = fallbackStartDateTime
                        // When the sub-channel's fallback programme can be restarted from earlier,
                        // the answer depends only on the sub-channel's livePauseDuration and skips
                        // the main-channel check below.
                        return (content.channel.subChannel?.livePauseDuration ?: 0L) > 0 && startDateTime < seekData.positionDate.minus(playPauseSaving)
                    }
                }
                // Pause is offered only with a positive livePauseDuration and a restart point
                // earlier than the current position minus playPauseSaving milliseconds. A null
                // duration counts as 0, which means no pause.
                return (content.channel.livePauseDuration ?: 0L) > 0 && startDateTime < seekData.positionDate.minus(playPauseSaving)
            } else {
                false
            }
        }
    }

    fun hasTimeShift(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val context = getApplication<Application>().applicationContext
        return Util.isWatchingTimeShiftAllowed(content.channel, content.program, deviceType, context)
    }

    fun isPauseSeekReverseAvailable(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val channel = content.channel
        return Util.isInstantRestartAllowed(channel, content.program, deviceType, getApplication<Application>().applicationContext, true).let {
            // && binds tighter than ||, so the main channel's pauseSeekReverse flag is enough on
            // its own. The instantRestart/live condition gates only the sub-channel flag.
            it && (channel.pauseSeekReverse || (channel.subChannel?.pauseSeekReverse ?: false) && (content.instantRestart || content.live))
        }
    }

    fun isPauseSeekForwardAvailable(): Boolean {
        val content = streamingManager.streamContentSubject.value as? StreamingContentTypeTv ?: return false
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val channel = content.channel
        return Util.isInstantRestartAllowed(channel, content.program, deviceType, getApplication<Application>().applicationContext, true).let {
            // The same precedence applies here: the instantRestart/live condition gates only the
            // sub-channel's pauseSeekForward flag.
            it && (channel.pauseSeekForward || (channel.subChannel?.pauseSeekForward ?: false) && (content.instantRestart || content.live))
        }
    }

    fun isPlayingLive(): Boolean {
        // Once isLiveStreaming holds a value, it overrides the player's own live flag.
        return isLiveStreaming.value ?: player.isLiveStreaming
    }

    /**
     * Live when the channel has no time shift or the player is less than 15 seconds behind the live edge.
     */
    fun isZapperLive(): Boolean {
        val content = streamingManager.streamContentSubject.value
        // Positions are in milliseconds. With maxPosition 120000 and position 110000, the player
        // is 10000 behind the live edge, which is under 15000, so it counts as live.
        return (content is StreamingContentTypeTv && content.channel.timehiftDurationIncludingFallback == 0) ||
                (content is StreamingContentTypeRadio && content.channel.timehiftDurationIncludingFallback == 0) ||
                (player.isLiveStreaming && (player.maxPosition - player.position < 15000))
    }

    fun pausePlayer() {
        player.pause()
    }

    fun playPlayer() {
        // Playback is resumed only from the PAUSED state. Every other state is left to the player.
        if (playerState.value == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            player.play()
        }
    }

    /**
     * Starts a timer that resumes playback once the paused position reaches the earliest available time.
     */
    private fun handleOnPauseProgram() {
        if (isTv()) {
            channel.value?.let { channel ->
                program.value?.let { program ->
                    streamSeekBarData.value?.let { seekData ->
                        val millis = seekData.positionDate.millis
                        val minimumTime = getMinimumTime(channel, program)?.millis ?: 0L
                        Timber.e("resumeTimerDisposable millis = " + (millis - minimumTime))
                        // The delay is the distance from the paused position back to the earliest
                        // available time. A position of 10:30 with a minimum of 10:00 waits
                        // 1800000 ms. With no minimum, 0 is used, so the delay becomes the
                        // position's full epoch millis.
                        resumeTimerDisposable = Single.timer(millis - minimumTime, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.e("resumeTimerDisposable togglePlayPause")
                                // isPlaying is false while paused, so this toggle takes the play
                                // branch and resumes.
                                togglePlayPause(null)
                            }, {Timber.e(it.localizedMessage)})
                    }
                }
            }
        }
    }

    companion object {
        private fun onStreamCompleted(model: PlayerViewModel, event: StreamCompletedEvent) {
            val content = model.streamingManager.streamContentSubject.value as? StreamingContentType
            // Recordings end with an end-of-file event instead of chaining to the next programme.
            if (content is StreamingContentTypeRecording) {
                model.endOfFileEvent.postValue(content)
            } else {
                // The next programme is started on the first duration value from the current
                // player. take(1) ends the subscription after that value.
                model.iPlayer
                    .switchMap { it.tDuration }
                    .distinctUntilChanged()
                    .take(1)
                    .subscribe {
                        val live = (content as? StreamingContentTypeTv)?.live ?: false
                        val instantRestart = (content as? StreamingContentTypeTv)?.instantRestart ?: false
                        // The last flag is true only for INJECT_NEXT_EPG_EVENT.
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

        private fun onQualityChanged(model: PlayerViewModel, pair: Pair<StreamingSettingQuality, Connectivity>) {
            val (streamingSetting, connectivity) = pair
            // The user's quality setting applies only on a mobile network. Any other connection
            // always gets HIGH.
            if (Util.hasMobileNetworkConnection(model.context)) {
                model.player.changeQuality(streamingSetting)
            } else {
                model.player.changeQuality(StreamingSettingQuality.HIGH)
            }
        }

        private fun onQualityFailed(e: Throwable) {
            Timber.e(e)
        }

        private fun onContentStarted(model: PlayerViewModel, type: StreamingContentType) {
            // Off content never opens the player, and auto-started content opens it without
            // showMobilePlayer.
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
}
