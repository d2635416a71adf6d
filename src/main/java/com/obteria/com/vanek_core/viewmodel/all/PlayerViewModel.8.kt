/*
 * Runs the player screen: it opens playback, turns requested seek dates into player positions or
 * channel switches, reports stream status while live, hides widgets after a pause and works out a
 * channel sort label. openPlayer first subscribes a seek handler that pairs each seekPositionDate
 * request with the latest StreamingSeekbar from the player. It then starts the player, starts
 * periodic status reporting, chooses the handlePlayer mode and fetches the current EPG entry. The
 * channel and program LiveData, the seekPositionDate subject and the skip flag are shared by these
 * paths. Subscriptions go into two CompositeDisposables, and onCleared clears both.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.IPlayer
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(
    application: Application,
    private val uiManager: UIManager,
    private val streamingManager: StreamingManager,
    private val channelDataRepository: ChannelDataRepository
) : AndroidViewModel(application) {

    companion object

    /**
     * Set by openPlayer when no start time is given; the seek handler then drops exactly one pair
     * and resets the flag.
     */
    private var skipFirstSeekPositionDate = false

    /**
     * Holds the running fade-out timer so restartWidgetFadeOut can cancel it before starting a new
     * one.
     */
    private var timerOfFiveSecondsDisposable: Disposable? = null

    private val context: Context = application

    /**
     * A BehaviorSubject, so each new subscriber gets the latest value; the recording seek path
     * pushes false.
     */
    val isLiveStreaming: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Seek requests as dates; a null date means no pending seek and is what the handler pushes to
     * clear a request.
     */
    val seekPositionDate: BehaviorSubject<SeekPositionDate> = BehaviorSubject.create()

    private val iPlayer: BehaviorSubject<IPlayer> = BehaviorSubject.create()

    /**
     * Single.timer is cold, so each subscription starts a new five-second countdown on the
     * computation scheduler.
     */
    private val timerOfFiveSeconds: Single<Long> = Single.timer(5, TimeUnit.SECONDS)

    var channel: MutableLiveData<ChannelData> = MutableLiveData()

    /**
     * Label posted by findChannelSorter: the channel's own number, or a three-digit index such as
     * "007".
     */
    val channelSorter = MutableLiveData<String>()

    /**
     * Only View.INVISIBLE is posted here, by the fade-out timer.
     */
    val widgetVisibility = MutableLiveData<Int>()

    private val compositeDisposable = CompositeDisposable()

    private val disposable = CompositeDisposable()

    /**
     * clear disposes every held subscription but leaves both containers usable.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        disposable.clear()
        super.onCleared()
    }

    /**
     * Must run before the seek requests it reacts to, because the handler subscribes to
     * seekPositionDate here and only receives pairs once the player's seek subject has produced a
     * StreamingSeekbar.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    fun openPlayer(
        startTime: Long?,
        playUrl: String,
        currentStreamingType: StreamingContentType?,
        _liveStreaming: Boolean?,
        channel: ChannelData?,
        programEpg: ProgramEntry.Epg?,
        autoStarted: Boolean
    ) {
        // Each seek request, including the null resets pushed below, is paired with the latest
        // StreamingSeekbar emission. A request never pairs with a stale bar.
        addToContainer(
            seekPositionDate.withLatestFrom(
                player.getSeekSubject().filter { it is StreamingSeekbar }
            ) { seekPos, bar -> Pair(seekPos, bar) }.subscribe({ pair ->

                if (skipFirstSeekPositionDate){
                    // When the player opened without a start time, the first pair is dropped.
                    // Pushing null clears the pending date, and the null is ignored by the check
                    // below.
                    seekPositionDate.onNext(SeekPositionDate(null))
                    // Reset so that only the first pair after opening without a start time is
                    // skipped.
                    skipFirstSeekPositionDate = false
                    return@subscribe
                }

                val seekPositionDate: SeekPositionDate = pair.first
                // The cast holds because the upstream filter only passes StreamingSeekbar values.
                val seekBar: StreamingSeekbar = pair.second as StreamingSeekbar

                // Null dates are the resets this handler pushes itself; ignoring them keeps each
                // reset from triggering another round.
                if (seekPositionDate.seekDatePosition == null) return@subscribe

                // Only TV and recording content are handled; any other content type leaves the
                // request as it is.
                when (val streamContent = streamingManager.streamContentSubject.value) {
                    is StreamingContentTypeTv -> {
                        // A forward seek on a channel without forward winding is refused: the seek
                        // difference is reset and the request cleared.
                        if (seekPositionDate.seekDatePosition > seekBar.positionDate && !streamContent.channel.forwardWinding) {
                            resetSeekDiffValue.onNext(true)
                            this.seekPositionDate.onNext(SeekPositionDate(null))
                            return@subscribe
                        }
                        if (seekPositionDate.seekDatePosition < seekBar.positionDate && !streamContent.channel.backwardWinding) {
                            resetSeekDiffValue.onNext(true)
                            this.seekPositionDate.onNext(SeekPositionDate(null))
                            return@subscribe
                        }

                        // Only set when the live edge comes from the server time
                        var serverDateTime: DateTime? = null
                        // The live edge: a CustomPlayer takes it from the bar's maxDate, other
                        // players take the server time, which is then also kept for the time-shift
                        // position used on a channel switch.
                        val maxDate = when(player){
                            is CustomPlayer -> seekBar.maxDate
                            else -> {
                                serverDateTime = streamingManager.serverDateTime
                                serverDateTime
                            }
                        }
                        // Clamped first to the program's bounds, then to maxDate. For a
                        // 20:00–21:00 program, 21:30 becomes 21:00, and with maxDate 20:45 it
                        // becomes 20:45. The minimum time is only applied when the maxDate clamp
                        // did not fire.
                        var newPosition: DateTime = seekPositionDate.seekDatePosition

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

                        // The last argument is true only for live TV content; the result carries
                        // the target channel, program and an isFallback flag.
                        val allowedProgram =
                            getAllowedProgram(this.channel.value, this.program.value, newPosition, maxDate, false, (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live ?: false)

                        if (allowedProgram.channel != null && allowedProgram.program != null) {
                            // Offset in milliseconds from program start; with a 20:00 start and a
                            // 20:10 target, position is 600000 and is then clamped to the range 0
                            // to the program's duration.
                            var position = newPosition.millis - allowedProgram.program.startDate.toDateTime().millis
                            var livePosition = maxDate.millis - allowedProgram.program.startDate.toDateTime().millis
                            when {
                                position > allowedProgram.program.endDate.toDateTime().millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                                    allowedProgram.program.endDate.toDateTime().millis - allowedProgram.program.startDate.toDateTime().millis
                                position < 0 -> position = 0
                            }

                            // Same channel and program: seek in place, further limited to the
                            // bar's minDate–maxDate window.
                            if (allowedProgram.channel == this.channel.value && allowedProgram.program == this.program.value) {
                                when {
                                    position > seekBar.maxDate.millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                                        seekBar.maxDate.millis - allowedProgram.program.startDate.toDateTime().millis
                                    position < seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis -> position =
                                        seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis
                                }
                                if (this.player !is StbPlayer) {
                                    // Non-STB players count from the bar's minDate; with minDate
                                    // 20:05 and start 20:00, minOffset is 300000 and a position of
                                    // 600000 becomes 300000. max keeps the offset at 0 when the
                                    // bar starts before the program.
                                    val minOffset = max(0L, seekBar.minDate.millis - allowedProgram.program.startDate.toDateTime().millis)
                                    livePosition -= minOffset
                                    position -= minOffset
                                }
                                onSeek(allowedProgram, position, livePosition, newPosition, streamContent)
                            } else {

                                // Different channel or program: a switch is needed, possibly after
                                // asking the user.
                                val app = getApplication<Application>()
                                val startProgramAction: () -> Unit = {
                                    val channel: ChannelData? = allowedProgram.channel
                                    when {
                                        channel?.isTV == true -> {
                                            // Server time minus the channel's timeShift in
                                            // milliseconds; 0 when there is no timeShift or no
                                            // server time, as on the CustomPlayer path.
                                            val position2 = channel.timeShift?.let { timeShift ->
                                                serverDateTime?.minusMillis(timeShift)
                                                    ?.toDateTime()
                                            }?.millis ?: 0
                                            // The playlist request goes out before the position is
                                            // set on the player.
                                            streamingManager.makeSelectPlaylistRequest(
                                                channel,
                                                RequestParameters.TimeShiftDirectives(position2),
                                                SELECTPLAYLIST_DELAY
                                            )
                                            player.setPosition(position)
                                        }
                                        channel?.isRadio == true -> {
                                            streamingManager.makeSelectRadioRequest(
                                                channel,
                                                SELECTPLAYLIST_DELAY
                                            )
                                            player.setPosition(position)
                                        }
                                        else -> startActionPlayerReset(channel)
                                    }
                                }
                                // Used by the "No" button and by closing the box, so a declined
                                // switch clears the pending seek.
                                val resetPositionDateAction: () -> Unit = {
                                    this.seekPositionDate.onNext(SeekPositionDate(null))
                                }
                                // Ticking the checkbox turns off future fallback prompts.
                                val checkBoxAction: () -> Unit = {
                                    PrefManager.getInstance(app).askForSDFallback(false)
                                }
                                // A fallback target prompts only while the preference allows it;
                                // otherwise the switch starts at once.
                                if (allowedProgram.isFallback && PrefManager.getInstance(context)
                                        .askForSDFallback()
                                ) {
                                    val messageBoxModel = MessageBoxModel(
                                        title = app.getString(R.string.messagebox_title_replay),
                                        message = app.getString(
                                            R.string.replay_fallback,
                                            this.channel.value?.displayName,
                                            allowedProgram.channel?.displayName
                                        ),
                                        orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                        buttons = listOf(
                                            MessageBoxModel.ActionData(
                                                startProgramAction,
                                                app.getString(R.string.yes),
                                                true
                                            ),
                                            MessageBoxModel.ActionData(
                                                resetPositionDateAction,
                                                app.getString(R.string.no),
                                                true
                                            )
                                        ),
                                        checkBoxOption = MessageBoxModel.CheckBoxOption(
                                            checkBoxAction,
                                            app.getString(R.string.messagebox_hint),
                                            false,
                                            app.getString(R.string.yes)
                                        ),
                                        closeAction = { resetPositionDateAction() }
                                    )
                                    // The UI shows the box and runs whichever action the user
                                    // picks.
                                    uiManager.messageBoxSubject.onNext(messageBoxModel)
                                } else {
                                    startProgramAction()
                                }

                            }
                        } else {
                            // No allowed program: the request is cleared after a 100 ms delay.
                            Single.timer(100, TimeUnit.MILLISECONDS).subscribe { _ -> this.seekPositionDate.onNext(SeekPositionDate(null)) }
                        }
                    }
                    is StreamingContentTypeRecording -> {
                        // A recording without a channel name cannot be checked for winding rights,
                        // so the seek is refused.
                        streamContent.recording.chName?.let { chName ->
                            if (seekPositionDate.seekDatePosition > seekBar.positionDate && getChannel(chName)?.pvrForwardWinding == false) {
                                resetSeekDiffValue.onNext(true)
                                this.seekPositionDate.onNext(SeekPositionDate(null))
                                return@subscribe
                            }
                            if (seekPositionDate.seekDatePosition < seekBar.positionDate && getChannel(chName)?.pvrBackwardWinding == false) {
                                resetSeekDiffValue.onNext(true)
                                this.seekPositionDate.onNext(SeekPositionDate(null))
                                return@subscribe
                            }
                        } ?: run {
                            resetSeekDiffValue.onNext(true)
                            this.seekPositionDate.onNext(SeekPositionDate(null))
                            return@subscribe
                        }

                        // Here the seek value is read as a millisecond offset into the recording
                        // and clamped to 0..seekDiff. With a one-hour window (3600000), 4000000
                        // becomes 3600000 and a negative value becomes 0.
                        val seekDiff = seekBar.maxDate.millis - seekBar.minDate.millis
                        val newPosition =
                            if (seekPositionDate.seekDatePosition.millis < 0) 0L else min(seekPositionDate.seekDatePosition.millis, seekDiff)
                        player.setPosition(newPosition)
                        // A recording seek always marks playback as not live.
                        isLiveStreaming.onNext(false)
                        resetSeekDiffValue.onNext(true)
                        Single.timer(100, TimeUnit.MILLISECONDS)
                            .subscribe { _ -> this.seekPositionDate.onNext(SeekPositionDate(null)) }
                    }
                }
            }, {
                Timber.e(it)
            })
        )

        // No start time means playback from 0, and the first seek pair is skipped.
        val startPos: Long = if (startTime == null){
            skipFirstSeekPositionDate = true
            0L
        } else startTime

        // The current program id is passed along and is null when no program is set yet.
        openPlayerUseCase.invoke(startPos, playUrl, currentStreamingType, _liveStreaming, program.value?.id)

        // combineLatest emits only after all three sources have emitted. The interval fires at
        // once and then every ServerDateTimeManager.DELAY ms, and the filter lets ticks through
        // only while isLive is true.
        addToContainer(
            Observables.combineLatest(
                isLiveStreaming,
                isLive,
                Observable.interval(0, ServerDateTimeManager.DELAY, TimeUnit.MILLISECONDS)
            ) { liveStreaming, live, tick -> Triple(liveStreaming, live, tick) }
                .filter { it.second }
                .subscribe({
                    // Nothing is sent while the player has no status to report.
                    player.getStreamStatus()?.let { streamStatus ->
                        streamingManager.sendStatus(streamStatus)
                    }
                }, {
                    // Falls back to a fixed text when the exception carries no message.
                    Timber.e(it.localizedMessage ?: "streamStatus has thrown a ConcurrentModificationException!")
                })
        )

        // Without a start time, for a channel that is not DRM and not live-quality, where time
        // shift is not explicitly unavailable, the given EPG entry becomes the program and
        // handlePlayer gets false. Every other case gets true. A null isDRM counts as not DRM.
        if (startTime == null && true != channel?.isDRM && channel?.liveStreamQuality != true && programEpg?.isTimeShiftAvailable != false) {
            program.postValue(programEpg)
            handlePlayer(false)
        } else {
            handlePlayer(true)
        }

        currentStreamingType?.let { extend ->
            if (extend is StreamingContentTypeTv) {
                if (startTime == null) {
                    // Both ends of the requested range are the same instant, server time minus the
                    // time shift, so the first returned entry is the program airing then; tracks
                    // are requested only when an entry comes back.
                    streamingManager.getProgramEpg(
                        extend.channel,
                        Pair(
                            (streamingManager.serverDateTime.millis - extend.channel.timeShift?.let { it } ?: 0).toDateTime(),
                            (streamingManager.serverDateTime.millis - extend.channel.timeShift?.let { it } ?: 0).toDateTime()
                        )
                    )?.subscribe({ response ->
                        if (!response.epgs.isNullOrEmpty()) {
                            program.postValue(response.epgs[0])
                            streamingManager.requestTracks()
                        }
                    }, {
                        Timber.e(it)
                    })
                } else {
                    // With a start time, the program is already known and only tracks are
                    // requested.
                    streamingManager.requestTracks()
                }
            } else if (extend is StreamingContentTypeRecording) {
                streamingManager.requestTracks()
            }
        }
    }

    fun destroyPlayerView(
    ) {
        // Detaches the player from its view; the player itself stays open.
        player.setView(null)
    }

    /**
     * Each call restarts the countdown; calls at 0 s and 3 s hide the widgets at 8 s.
     */
    fun restartWidgetFadeOut() {
        timerOfFiveSecondsDisposable?.dispose()
        timerOfFiveSecondsDisposable = timerOfFiveSeconds.subscribe {
            // postValue because the timer fires off the main thread.
            widgetVisibility.postValue(View.INVISIBLE)
        }.addTo(compositeDisposable)
    }

    /**
     * A channel number wins. Otherwise the label is the 1-based position in the TV or radio list,
     * padded to three digits, so index 6 gives "007".
     */
    fun findChannelSorter(channel: ChannelData?) {
        if (channel?.number != null) {
            channelSorter.postValue(channel.number)
        } else if (channel?.isTV == true) {
            channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // TV channels must match on both id and internalId.
                    val program = it.find { ch -> channel.id == ch.id && channel.internalId == ch.internalId }
                    var index = it.indexOf(program)
                    // Not found directly: the parent channel's position is used instead; if that
                    // also fails, indexOf gives -1 and the label is "000".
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
                    // Radio channels match on id only, and there is no parent fallback.
                    val program = it.find { ch -> channel?.id == ch.id }
                    val index = it.indexOf(program)
                    channelSorter.postValue((index+1).toString().padStart(3, '0'))
                }, {
                    Timber.e(it)
                })?.addTo(compositeDisposable)
        }
    }
}
