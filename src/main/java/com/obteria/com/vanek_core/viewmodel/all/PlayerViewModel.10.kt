/*
 * Drives the player's seek bar and the jumps a seek causes between live, replay and
 * instant-restart playback of a TV channel. updateSeekbar combines the latest content, live flag,
 * seek-bar sample and seek date held in Rx subjects, and posts 0..1 progress values and formatted
 * times to LiveData. onSeek and startProgramOnSeek pick a path from an AllowedProgram's
 * ProgramType. Each path either moves the player or asks streamingManager to start the program at
 * an offset, then updates isLiveStreaming and emits on resetSeekDiffValue. getMinimumTime bounds
 * how far back the bar may reach, and the lateinit streamingManager must be assigned before any
 * method that reads it.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.StreamingSeekbar
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toDateTime
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.joda.time.DateTime
import timber.log.Timber

class PlayerViewModel(application: Application): AndroidViewModel(application) {
    //For seek bar
    private val seekPositionDate = BehaviorSubject.create<SeekPositionDate>()
    /**
     * Latest position and max-date sample of the stream; updateSeekbar posts nothing until it has
     * a value, and getAbsoluteMinProgress falls back to its positionDate.
     */
    val streamSeekBarData = BehaviorSubject.create<StreamingSeekbar>()

    /**
     * Content currently shown; its type chooses the labels, the visibility flags and the time
     * range used in updateSeekbar.
     */
    private val zapperContent = BehaviorSubject.create<StreamingContentType>()
    /**
     * Emits true after each seek or program start; being a PublishSubject, only subscribers
     * present at that moment receive it.
     */
    private val resetSeekDiffValue = PublishSubject.create<Boolean>()
    lateinit var streamingManager: StreamingManager


    /**
     * Seconds; when zero, getInstantRestartStartDate uses the program's own duration instead.
     */
    private var instantRestartProgramDuration: Int = 0
    /**
     * Both flags are set to true by instantRestartSeek, which restarts the stream instead of
     * moving the player.
     */
    private var skipFirstSeekPositionDate = false
    private var switchedStreamDuringPlayback = false


    /**
     * Compared by identity with player to decide whether to stop its timer and which replay window
     * startReplayProgram builds.
     */
    private var customPlayer: CustomPlayer? = null
    /**
     * Compared by identity with player in startReplayProgram, where cast playback takes its replay
     * window from server time.
     */
    private val chromeCastPlayer: ChromeCastPlayer = ChromeCastProvider.obtainPlayer(getApplication<VanekApplication>().componentProvider.provideApplicationContext(), gson)

    var channel = MutableLiveData<ChannelData>()
        private set
    var program = MutableLiveData<ProgramEntry.Epg>()
        private set
    /**
     * Written only with postValue from updateSeekbar, so they can be set from any thread and
     * observers receive them later on the main thread.
     */
    private val textViewTimeStart = MutableLiveData<String>()
    private val textViewTimeProgress = MutableLiveData<String>()
    private val textViewTimeDuration = MutableLiveData<String>()
    private val liveMarkerIsVisible = MutableLiveData<Boolean>()
    private val maxSeekProgress = MutableLiveData<Float>()
    private val minSeekProgress = MutableLiveData<Float>()
    private val posSeekProgress = MutableLiveData<Float>()
    private val absoluteMinSeekProgress = MutableLiveData<Float>()
    private val isPlayingInTimeShift = MutableLiveData<Boolean>()
    /**
     * True after a live seek or live start, false after every other seek or start path;
     * updateSeekbar waits until it has a value.
     */
    private val isLiveStreaming = BehaviorSubject.create<Boolean>()

    private val channelDataRepository: ChannelDataRepository =
            getApplication<VanekApplication>().componentProvider.provideChannelDataRepository()
    private val rightsRepository: RightsRepository =
            getApplication<VanekApplication>().componentProvider.provideRightsRepository()
    private val context: Context = getApplication<VanekApplication>().componentProvider.provideApplicationContext()

    /**
     * Playback mode of an AllowedProgram; NONE makes startProgramOnSeek do nothing and sends
     * onSeek to the standard seek.
     */
    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        INSTANT_RESTART
    }

    private fun updateSeekbar() {
        val streamingContent = zapperContent.value
        val isLiveStreaming = isLiveStreaming.value
        val seekData = streamSeekBarData.value

        // All three inputs must have arrived; otherwise the call returns without posting anything.
        if (streamingContent != null && isLiveStreaming != null && seekData != null) {
            // Non-null while a seek date is set; liveSeek and standardSeek clear it 100 ms after
            // moving the player.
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
                    // Recordings have no wall-clock program, so the labels run from epoch zero to
                    // zero plus the recording's duration.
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

            // Lagging more than 15 s behind maxDate counts as time shift: maxDate 20:30:00 with
            // position 20:29:40 gives true, with 20:29:50 gives false. The value is posted only
            // when it differs from the current one.
            if (seekData.maxDate.minus(15_000).compareTo(seekData.positionDate) > 0) {    //delta
                if (this.isPlayingInTimeShift.value != true) {
                    this.isPlayingInTimeShift.postValue(true)
                }
            } else {
                if (this.isPlayingInTimeShift.value != false) {
                    this.isPlayingInTimeShift.postValue(false)
                }
            }

            // minSeek holds the corrected playback position, maxSeek the corrected upper bound and
            // posSeek the corrected lower bound; the posts below route them to the LiveData fields
            // by these roles.
            minSeek = seekData.correctedPosition(streamingContent, isInTime)
            maxSeek = seekData.correctedMaxPosition(streamingContent)
            posSeek = seekData.correctedMinPosition(streamingContent)

            // While live with no seek date, a sample whose position is under 0.005 with the full
            // 0..1 range is dropped without posting.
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
                // The live marker shows only when now lies inside the content, the reachable end
                // is below 1 and times are visible, which excludes recordings.
                liveMarkerIsVisible.postValue(
                        streamingContent.isNowInTimeRangeOfContent() && maxSeek < 1f && isTimeVisible
                )

                // When following live without a seek date, the upper bound is the playback
                // position itself, so the bar ends where playback is.
                maxSeekProgress.postValue(if(isLiveStreaming && isInTime == null) minSeek else maxSeek)
                minSeekProgress.postValue(posSeek)
                absoluteMinSeekProgress.postValue(getAbsoluteMinProgress())

                this.textViewTimeStart.postValue(Util.getFormattedPlayerTime24h(textViewStartTime?.millis ?: 0, programVisibility, false))
                this.textViewTimeDuration.postValue(Util.getFormattedPlayerTime24h(textViewEndTime?.millis ?: 0, programVisibility, false))
                this.posSeekProgress.postValue(minSeek)


                // The progress label prefers the seek date and falls back to the stream's position
                // date.
                this.textViewTimeProgress.postValue(Util.getFormattedPlayerTime24h(isInTime?.millis ?: seekData.positionDate.millis, programVisibility))
            }
        }

    }

    /**
     * Fraction of the current TV program lying before the earliest playable time; 0 for other
     * content or when there is no program. Example: a 3600 s program starting 20:00 with minimum
     * time 20:15 gives 900000 / 3600000 = 0.25. With no minimum time it uses the seek-bar position
     * date.
     */
    private fun getAbsoluteMinProgress(): Float {
        val streamingContent = streamingManager.streamContentSubject.value
        if (streamingContent is StreamingContentTypeTv) {
            streamingContent.program?.let { program ->

                val min = getMinimumTime(streamingContent.channel, program)
                        ?: (streamSeekBarData.value)?.positionDate

                // A null minimum gives 0; a minimum before the program start is clamped to 0
                // below.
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
        // Example: program duration 3600 s and livePauseDuration 10 min give 3,600,000 + 600,000 =
        // 4,200,000 ms, so a livePosition of 21:00 yields 19:50. A null program with no override
        // leaves only the pause part.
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
     * Compares the name with each channel and then with its subchannel, returning the first hit in
     * list order; null when the repository value is not a list or nothing matches.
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
     * Acts only when both channel and program are present. An instant-restart seek uses
     * instantRestartSeek only when the current stream is not already an instant restart;
     * otherwise, as for REPLAY and NONE, the player is just moved to seekPosition.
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
     * Moves the player to the live position and marks the stream live. The seek date is cleared
     * after a 100 ms timer on RxJava's computation scheduler, so updateSeekbar returns to the
     * stream's own position.
     */
    private fun liveSeek(seekPosition: Long) {
        player.setPosition(seekPosition)
        isLiveStreaming.onNext(true)
        resetSeekDiffValue.onNext(true)
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe {
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    private fun instantRestartSeek(allowedProgram: AllowedProgram, seekPosition: DateTime) {
        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            val startTime = program.startDate!!.toDateTime()
            // Offset of the target from the program start, in ms.
            val possibleTime = seekPosition.millis - startTime.millis // seek position
            val deltaDate = DateTime.now()
            val possibleRestartDate = getInstantRestartStartDate(channel, program, deltaDate)

            // If the earliest restart point is after the program start, the offset is shifted so
            // that it counts from that point.
            val possibleStartDiff = if(possibleRestartDate .compareTo(startTime) > 0)
                possibleRestartDate.millis - startTime.millis
            else
                0

            // Example: start 20:00, duration 3600 s, pause 10 min, now 21:30 give a restart point
            // of 20:20 and a shift of 1,200,000 ms; seeking to 20:45 gives 2,700,000 - 1,200,000 =
            // 1,500,000 ms, passed on as 1500 s. Targets before the restart point clamp to 0.
            val newPosition = possibleTime - possibleStartDiff
            val finalPosition = if (newPosition >= 0) newPosition else 0L
            switchedStreamDuringPlayback = true
            skipFirstSeekPositionDate = true
            // The offset is passed in whole seconds, with any remainder truncated.
            streamingManager.startProgramActionWhileSeeking(allowedProgram, (finalPosition / 1000).toInt(),true)
            if (player == customPlayer) customPlayer?.stopTimer()
            isLiveStreaming.onNext(false)
            resetSeekDiffValue.onNext(true)
        }
    }

    /**
     * Same steps as liveSeek, but the stream is marked as not live.
     */
    private fun standardSeek(seekPosition: Long) {
        player.setPosition(seekPosition)
        isLiveStreaming.onNext(false)
        resetSeekDiffValue.onNext(true)
        Single.timer(100, TimeUnit.MILLISECONDS).subscribe {
            seekPositionDate.onNext(SeekPositionDate(null))
        }
    }

    /**
     * Starts the program anew in the chosen mode rather than moving the current stream; does
     * nothing for NONE or when channel or program is missing. seekPosition is a millisecond offset
     * from the program start.
     */
    internal fun startProgramOnSeek(allowedProgram: AllowedProgram, seekPosition: Long, serverDateTime: DateTime?) {
        if (allowedProgram.channel != null && allowedProgram.program != null) {
            when (allowedProgram.programType) {
                ProgramType.LIVE -> startLiveProgram(allowedProgram)
                ProgramType.REPLAY -> startReplayProgram(allowedProgram, seekPosition, serverDateTime)
                ProgramType.INSTANT_RESTART -> startInstantRestartProgram(allowedProgram, seekPosition)
                else -> {
                }
            }
        }
    }

    /**
     * Restarts the channel at live through streamingManager; no seek offset is involved.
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

    private fun startReplayProgram(allowedProgram: AllowedProgram, seekPosition: Long, serverDateTime: DateTime?) {

        val channel = allowedProgram.channel
        val program = allowedProgram.program

        if (channel != null && program != null) {
            var timeShiftDate: DateTime? = null
            var maxTimeShiftDate: DateTime? = null

            // A replay window is computed only when the program start lies outside the channel's
            // timeshift range; otherwise timeShiftDate stays null and seekPosition is passed on
            // unchanged.
            if (!channel.isInTimeshiftRange(program.startDate)) {
                if (player == customPlayer) {
                    // Local playback: the window opens timeshiftDuration plus 120 s before now
                    // and, through maxTimeShiftDate, closes one hour after the program end.
                    val customPlayerTime = DateTime.now().minus((channel.timeshiftDuration + 120) * 1000L)
                    timeShiftDate = customPlayerTime
                    maxTimeShiftDate = program.endDate!!.toDateTime().plus(60 * 60 * 1000)

                } else if (player == chromeCastPlayer) {
                    // Cast playback: the window opens timeshiftDuration before the given server
                    // time, or before streamingManager's server time when none is given; no upper
                    // bound is set.
                    var chromeCastTime: DateTime? = serverDateTime?.minus(channel.timeshiftDuration.toLong() * 1000)
                    if(chromeCastTime == null)
                        chromeCastTime = streamingManager.serverDateTime?.minus(channel.timeshiftDuration.toLong() * 1000)
                    timeShiftDate = chromeCastTime
                }
            }


            var finalPosition = seekPosition

            // Example: timeshiftDuration 7200 s and now 22:00 give 19:58; for a program starting
            // 19:30 the shift is 1,680,000 ms, so seekPosition 2,000,000 becomes 320,000 and is
            // passed on as 320 s.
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
     * Like instantRestartSeek, but seekPosition is already a ms offset from the program start.
     * Negative results clamp to 0, no replay window is passed, and the two playback flags are left
     * unchanged.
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
        // An unknown device type is treated as MobileOtt for the rights checks.
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
        val currentTime = DateTime.now()

        val streamingContent = streamingManager.streamContentSubject.value as? StreamingContentTypeTv

        val isWatchingTimeShiftIsAllowed = Util.isWatchingTimeShiftAllowed(channel, program, deviceType, context)

        // Instant restart is checked with a flag that is true when the current TV stream is
        // already an instant restart or live.
        val instantRestartAllowed = Util.isInstantRestartAllowed(channel, program, deviceType, context, streamingContent?.instantRestart == true || streamingContent?.live == true)

        var timeShiftStartDate =
                if (isWatchingTimeShiftIsAllowed)
                    // tsDuration is taken in seconds here.
                    currentTime.minusSeconds(channel.tsDuration)
                else
                    currentTime

        val instantRestartStartDate =
                if (instantRestartAllowed)
                    getInstantRestartStartDate(channel, program, currentTime)
                else
                    currentTime

        // The earlier of the timeshift and instant-restart starts wins; a mode that is not allowed
        // stays at now.
        if (timeShiftStartDate.compareTo(instantRestartStartDate) >= 0) {
            timeShiftStartDate = instantRestartStartDate
        }

        // A subchannel with fallback EPG data is checked the same way, and its result replaces the
        // main one only when it is set and strictly earlier. Its instant-restart start is computed
        // from the main channel and program.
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
                            getInstantRestartStartDate(channel, program, currentTime)
                        else
                            currentTime

                val fallbackTimeShiftMin =
                        if (fallbackTimeShiftStartDate.compareTo(fallbackInstantRestartStartDate) >= 0)
                            fallbackInstantRestartStartDate
                        else
                            fallbackTimeShiftStartDate

                // Equality with currentTime means no earlier fallback start was found.
                if (fallbackTimeShiftMin != currentTime) {
                    if (fallbackTimeShiftMin.compareTo(timeShiftStartDate) < 0) {
                        return fallbackTimeShiftMin
                    }
                }
            }
        }

        // Null when the result is still now, for example when neither timeshift nor instant
        // restart is allowed.
        return if (timeShiftStartDate != currentTime) timeShiftStartDate else null
    }
}
