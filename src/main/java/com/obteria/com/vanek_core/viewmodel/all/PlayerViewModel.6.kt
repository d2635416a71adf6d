/*
 * Handles user interaction with the stream player. Tapping the view toggles the control widget,
 * dragging the seek bar and pressing the seek buttons compute a target date, and play and retry
 * decide which stream to start. Computed targets are published as SeekPositionDate on
 * seekPositionDate, while the current position is read from streamSeekBarData, so the two subjects
 * hold the requested and the actual position. The active content is read from
 * streamingManager.streamContentSubject, and its type (TV, radio or recording) selects the
 * duration, start date and seek bounds. Widget visibility and the time label go out through
 * LiveData postValue, and timer and settings subscriptions are collected in compositeDisposable.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var uiManager: UIManager
    /**
     * Subscription of the pending auto-hide timer. Clicking the visible player disposes it, so the
     * timer cannot fire after the widget was hidden by hand.
     */
    private var timerOfFiveSecondsDisposable : Disposable? = null

    /**
     * Set to true before play or the TV retry path starts another program, instant restart or live
     * channel. Nothing in this class sets it back to false.
     */
    internal var switchedStreamDuringPlayback = false

    internal lateinit var streamingManager: StreamingManager

    private lateinit var context: Context

    /**
     * Live streaming state
     */
    private lateinit var isLiveStreaming: BehaviorSubject<Boolean>
    /**
     * Latest seek target from the seek bar or the seek buttons. seekButtonClicked adds its step to
     * this value first, so repeated presses accumulate even before the player has moved.
     */
    private lateinit var seekPositionDate: BehaviorSubject<SeekPositionDate>

    private lateinit var customPlayer: CustomPlayer
    /**
     * Current playback data. positionDate is the actual position, and together with minDate it
     * gives the restart offset in seconds on retry.
     */
    private lateinit var streamSeekBarData: BehaviorSubject<StreamingSeekbar>
    /**
     * Its success hides the control widget. It is subscribed when a click shows the widget and
     * when a drag ends.
     */
    private lateinit var timerOfFiveSeconds: Single<Long>
    private lateinit var program: MutableLiveData<ProgramEntry.Epg>
    private lateinit var channel: MutableLiveData<ChannelData>
    private lateinit var isUserSeeking: MutableLiveData<Boolean>
    private lateinit var widgetVisibility: MutableLiveData<Int>
    private lateinit var textViewTimeProgress: MutableLiveData<String>
    private lateinit var error: MutableLiveData<Throwable>
    internal lateinit var settingsRepository: SettingsRepository
    internal lateinit var compositeDisposable: CompositeDisposable
    private lateinit var disposable: CompositeDisposable

    /**
     * For TV content, decides what pressing play resumes, using the seek bar's positionDate as the
     * point in time; other content types just call play. getAllowedProgram is given the current
     * channel, program and position, with the TV content's live flag passed as
     * forceIgnoreInstantRestartActualProgramCheck. If there is no seek bar data, or the result
     * lacks a channel or a program, nothing happens.
     */
    fun handleOnPlayProgram() {
        if (isTv()) {
            streamSeekBarData.value?.run {
                Timber.e("handleOnPlayProgram isLive = ${(streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live}")

                val allowedProgram = getAllowedProgram(
                    getChannel().value,
                    getProgram().value,
                    this.positionDate,
                    DateTime.now(),
                    false,
                    forceIgnoreInstantRestartActualProgramCheck = (streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.live
                        ?: false
                )
                if (allowedProgram.channel != null && allowedProgram.program != null)  {
                    if (allowedProgram.channel == getChannel().value &&
                        allowedProgram.program == getProgram().value
                    ) {
                        // The same program is restarted rather than resumed when it is allowed as
                        // INSTANT_RESTART and the current TV stream is not already an instant
                        // restart. The offset is in milliseconds from program start: position
                        // 20:15 in a program starting 20:00 gives 900000.
                        if ((streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.instantRestart != true &&
                            allowedProgram.programType == ProgramType.INSTANT_RESTART
                        ) {
                            val seekPosition =
                                this.positionDate.millis - toDateTime(allowedProgram.program!!.startDate).millis

                            switchedStreamDuringPlayback = true
                            startInstantRestartProgram(
                                allowedProgram,
                                seekPosition
                            )

                        } else {
                            getPlayer().play()
                        }

                    } else {
                        // The allowed channel or program differs from the current one.
                        val application = getApplication<Application>()

                        // Starts the allowed program with lastPosition in seconds, not
                        // milliseconds, so the same 20:15 position in a program from 20:00 gives
                        // 900. It is a lambda so it can run at once or as the dialog's yes action.
                        val startProgramAction: () -> Unit = {
                            switchedStreamDuringPlayback = true
                            streamingManager.startProgramAction(
                                allowedProgram.channel,
                                allowedProgram.program,
                                lastPosition = ((positionDate.millis - toDateTime(allowedProgram.program!!.startDate).millis) /
                                        1000).toInt(),
                                retryButtonClicked = false
                            )
                        }
                        // Checkbox action that stores SD fallback YES in two places: through the
                        // settings repository, whose result or error is only logged, and in
                        // PrefManager's providerParams, which is skipped when null.
                        val yesAction: () -> Unit = {
                            settingsRepository.setSDFallback(
                                SettingsService.SDFallbackProxy(
                                    SDFallbackValue.YES.name
                                )
                            )
                                .subscribe { t1, t2 ->
                                    t1?.run {
                                        Timber
                                            .e("Set SD Fallback to YES")
                                    }

                                    t2?.run { Timber.e(t2) }
                                }.addTo(compositeDisposable)
                            PrefManager.getInstance(application).providerParams?.sdFallbackValue = SDFallbackValue.YES
                        }
                        // A fallback program asks the user first only when askForSDFallback is
                        // true. Otherwise, and for any non-fallback program, the program starts
                        // with no dialog.
                        if (allowedProgram.isFallback && PrefManager.getInstance(context).askForSDFallback()) {
                            val messageBox =
                                MessageBoxModel(
                                    application.getString(R.string.messagebox_title_replay),
                                    application.getString(
                                        R.string.pause_play_fallback,
                                        getChannel().value?.displayName, allowedProgram.channel?.displayName),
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

                            // The dialog goes to the UI manager. The stream changes only through
                            // the yes action, because the no button carries a null action.
                            uiManager.messageBoxSubject.onNext(messageBox)
                        } else {
                            startProgramAction()
                        }
                    }
                }
            }
        } else {
            getPlayer().play()
        }

    }

    /**
     * Consumes the long click by returning true after calling setAnalyticsDisplayNext on the
     * player.
     */
    fun onPlayerViewLongClicked(view: View): Boolean {
        getPlayer().setAnalyticsDisplayNext()
        return true
    }

    /**
     * Toggles the control widget. A visible widget is hidden and its timer disposed. In any other
     * case, including when no visibility value is set yet, the widget is shown and the timer
     * subscribed.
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
                // Returning here keeps the show branch below from running right after a hide.
                return
            }
        }

        widgetVisibility.postValue(View.VISIBLE)
        timerOfFiveSecondsDisposable = timerOfFiveSeconds
            .subscribe({
                widgetVisibility.postValue(View.INVISIBLE)
            }).addTo(compositeDisposable)

    }

    fun onStartTrackingTouch(seekBar: SeekBar?) {
        Timber.e("onStartTrackingTouch")
        // Marks a drag in progress; onStopTrackingTouch clears it again.
        isUserSeeking.postValue(true)
        restartWidgetFadeOut()
    }

    /**
     * Turns a user drag into a seek date: the content's startDateForSeekbar plus progress ×
     * duration / 1000000 milliseconds. For example, duration 3600000 with progress 500000 gives
     * 1800000 ms, half an hour after the start. Changes that do not come from the user are
     * ignored.
     */
    fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            restartWidgetFadeOut()

            // Content types without a duration fall back to 0, which leaves the seek date at the
            // start date whatever the progress.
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

            // True unless the start date equals DateTime(0L), which is also the default for other
            // content types. The flag is passed as isUTC when the label is formatted below.
            val startDateSecondsOffset = streamStartDateForSeekbar != DateTime(0L)

            streamStartDateForSeekbar =
                streamStartDateForSeekbar.plusMillis(
                    (progress * (videoDuration / 1000000f)).toInt()
                )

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
            // With no seek date present, the label formats 0 milliseconds.
            textViewTimeProgress.postValue(
                Util.getFormattedPlayerTime24h(
                    seekPositionDate.value?.seekDatePosition?.millis ?: 0L, isUTC = startDateSecondsOffset
                )
            )

        }

    }

    /**
     * The auto-hide timer is subscribed only when the drag ends. During the drag,
     * onStartTrackingTouch and onProgressChanged call restartWidgetFadeOut instead.
     */
    fun onStopTrackingTouch(seekBar: SeekBar?) {
        // When seek is stopped, user control view is hidden after 5 seconds
        isUserSeeking.postValue(false)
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
        restartWidgetFadeOut()
        // Does nothing unless the player reports it is initialized.
        if (getPlayer().isInitialized()) {
            // seekValue is in seconds, so -10 moves the target 10000 ms back. The step is added to
            // the last seek target if one exists, otherwise to the current position. With neither,
            // seekDate stays null and nothing is published.
            var seekDate = seekPositionDate.value
                ?.seekDatePosition?.plus(seekValue * (1000).toLong())

            seekDate = seekDate ?: streamSeekBarData.value?.positionDate?.plus(seekValue * (1000).toLong())

            seekDate?.apply {
                seekDate =
                    when (streamingManager.streamContentSubject.value) {
                        is StreamingContentTypeTv ->
                            getProgram().value?.run {
                                // Clamps to the current EPG program: for a program starting 20:00,
                                // a target of 19:58 becomes 20:00. With no program value, the
                                // unclamped date is used.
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
                                // Recording positions are measured from DateTime(0L), so the valid
                                // range is 0 to recording.duration seconds. For a 3600-second
                                // recording, a target of 3700 s becomes 3600 s.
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

                // Publishing the clamped date makes it the base for the next button press.
                getSeekPositionDate().onNext(
                    SeekPositionDate(
                        seekDate!!
                    )
                )
            }
        }
    }

    /**
     * Restarts the current stream after an error. For the two lock errors, matched by exact
     * message text, the same content object is re-requested with shouldBeStarted set and its other
     * start flags cleared. Any other error restarts TV or a recording from the position saved in
     * the seek bar.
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

            // Both values are required because the restart offset comes from the seek bar. Without
            // either one, the retry does nothing.
            if (containsContentType.not() || containsStreamSeekBarData.not()) {
                return
            }

            when(lastStreamingContentType) {
                is StreamingContentTypeTv -> {
                    // The allowed program is recomputed for the saved position, so a retry may
                    // start a different channel or program than the one that failed.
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

                        // stopTimer is called only when getPlayer() equals customPlayer.
                        if (getPlayer() == customPlayer) {
                            customPlayer.stopTimer()
                        }

                        // lastPosition is in seconds from the seek bar's minDate: a positionDate
                        // 600000 ms after minDate gives 600.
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
                            // With no allowed program, the channel restarts live without a
                            // position and isLiveStreaming is set to true. If there is no channel
                            // value, nothing happens.
                            streamingManager.startChannelAction(
                                channelData,
                                lastPosition = null,
                                autoStarted = false,
                                retryButtonClicked = true
                            )
                            if (getPlayer() == customPlayer) {
                                customPlayer.stopTimer()
                            }
                            isLiveStreaming().onNext(true)
                        }
                    }
                }
                is StreamingContentTypeRecording -> {
                    (lastStreamingContentType as StreamingContentTypeRecording).run {
                        // Recordings restart at the same seconds offset from minDate. Content
                        // types other than TV and recording fall through the when and are not
                        // restarted.
                        streamingManager.startRecordingWithPosition(
                            recording,
                            ((streamSeekBar!!.positionDate.millis - streamSeekBar.minDate.millis) / 1000).toInt()
                        )
                    }

                }
        }
        }
    }

    /**
     * Kind of stream an allowed program should be played as. Within this class only
     * INSTANT_RESTART is compared, in handleOnPlayProgram.
     */
    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        /**
         * Indicates when stream is wound back in time (not when playing video from the beginning),
         * but user pressed play button and we play programStartTime in real time
         */
        INSTANT_RESTART
    }

    companion object


}
