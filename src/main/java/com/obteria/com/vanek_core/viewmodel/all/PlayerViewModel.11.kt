package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    data class AllowedProgram(
        val channel: ChannelData?,
        val program: ProgramEntry.Epg?,
        val isFallback: Boolean = false,
        val programType: ProgramType
    )

    enum class ProgramType {
        NONE,
        LIVE,
        REPLAY,
        INSTANT_RESTART
    }

    enum class SeekDirection {
        BACKWARD,
        NONE,
        FORWARD
    }

    lateinit var streamingManager: StreamingManager

    private lateinit var programRepository: ProgramRepository
    private lateinit var rightsRepository: RightsRepository

    private lateinit var customPlayer: CustomPlayer

    private lateinit var program: MutableLiveData<ProgramEntry.Epg>
    private lateinit var channel: MutableLiveData<ChannelData>
    private lateinit var channels: MutableLiveData<List<ChannelData>>

    private lateinit var channelProgramData: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>>

    private lateinit var isLiveAllowed: MutableLiveData<Boolean>
    private lateinit var isRestartAllowed: MutableLiveData<Boolean>

    // Function used to determine whether forward winding is allowed for the current stream content
    fun hasForwardWinding(): Boolean {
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

        // Falls back to true when there is no stream content, for other content types, and for a
        // recording without a channel name. A named recording whose channel can't be found gets
        // false instead.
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

        // Same fallback as hasForwardWinding: true unless a TV channel or a recording's channel
        // says otherwise.
        return true
    }

    // Function used to determine whether the player is ready for seeking;
    // the custom player is ready only while its timer is running
    fun isPlayerReadyForSeeking() : Boolean {
        // Only the custom player depends on its timer; any other player counts as always ready.
        if (player == customPlayer) {
            return customPlayer.isTimerRunning
        }
        return true
    }

    fun isTv() = streamingManager.streamContentSubject.value is StreamingContentTypeTv

    // Walks up to the top-most parent channel and program while both have a parent
    fun getParentProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?
    ): Pair<ChannelData?, ProgramEntry.Epg?> {
        var ch = channel
        var pr = program
        // Stops as soon as either side has no parent, so the returned channel and program are
        // always at the same depth.
        while (ch?.parentChannel != null && pr?.parentProgram != null) {
            ch = ch.parentChannel
            pr = pr.parentProgram
        }

        return Pair(ch, pr)
    }

    fun switchToPreviousChannel(currentChannel: ChannelData) {
        val currentChannelIndex = getChannelIndex(currentChannel) ?: return
        var previousChannelIndex = currentChannelIndex - 1
        if (previousChannelIndex < 0) {
            // Wraps around, so with 5 channels the channel before index 0 is index 4.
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

    fun switchToNextChannel(currentChannel: ChannelData) {
        val currentChannelIndex = getChannelIndex(currentChannel) ?: return
        var nextChannelIndex = currentChannelIndex + 1
        if (nextChannelIndex > channels.value!!.lastIndex) {
            // Wraps around, so with 5 channels the channel after index 4 is index 0.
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

    private fun getChannelIndex(channel: ChannelData): Int? =
        channels.value?.indexOfFirst {
            // A sub-channel resolves to the index of the list entry that owns it.
            it == channel || it.subChannel == channel
        }

    fun loadProgramDetails() {
        if (channel.value != null && program.value != null) {
            try {
                // Blocks the calling thread for up to 2 seconds. On timeout or error, the failure
                // is only logged and any existing details stay unchanged.
                program.value!!.details = programRepository.getProgramEntryDetails(channel.value!!.id, program.value!!.id)
                    .timeout(2, TimeUnit.SECONDS).blockingGet()
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
            }
        }
    }

    fun getPreviousChannelLogo(channel: ChannelData, inverted: Boolean = false): String? {
        val currentChannelIndex = getChannelIndex(channel) ?: return null
        var previousChannelIndex = currentChannelIndex - 1
        if (previousChannelIndex < 0) {
            previousChannelIndex = channels.value!!.lastIndex
        }

        // Unlike switchToPreviousChannel, non-streaming channels are not skipped here.
        return channels.value?.get(previousChannelIndex)?.getChannelLogo(inverted)
    }

    fun getNextChannelLogo(channel: ChannelData, inverted: Boolean = false): String? {
        val currentChannelIndex = getChannelIndex(channel) ?: return null
        var nextChannelIndx = currentChannelIndex + 1
        if (nextChannelIndx > channels.value!!.lastIndex) {
            nextChannelIndx = 0
        }

        // Unlike switchToNextChannel, non-streaming channels are not skipped here.
        return channels.value?.get(nextChannelIndx)?.getChannelLogo(inverted)
    }

    fun goToLive() {
        val currentChannel = channel.value
        val currentProgram = program.value
        // Used when the rights repository has not published a device type yet.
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
                        // Leaves the inner let, so the current channel is not started as well.
                        return@let
                    }
                }

                streamingManager.startChannelAction(currChannel)
            }
        }
    }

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

    private fun checkIfLiveIsAllowed(streamContent: StreamingContentType){

        if(streamContent is StreamingContentTypeTv){
            // Live rights are checked against the top-most parent channel, not the direct parent
            // that goToLive uses.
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
                // Posts only on a change, so observers are not re-notified with the same state.
                if (isLiveAllowed.value != true) {
                    isLiveAllowed.postValue(true)
                }
            } else {
                if (isLiveAllowed.value != false) {
                    isLiveAllowed.postValue(false)
                }
            }
        } else {
            // Anything other than TV content never allows live.
            if (isLiveAllowed.value != false) {
                isLiveAllowed.postValue(false)
            }
        }
    }

    fun getProgramNow(channel: ChannelData?): ProgramEntry.Epg? {
        channel?.let {
            val programsNow = channelProgramData.value?.data?.find { pair ->
                pair.first.id == channel.id
            }

            // Takes the first entry with a matching channel id. Returns null while the data is not
            // loaded.
            return programsNow?.second?.epg
        }

        return null
    }

    private fun checkIfRestartIsAllowed(streamContent: StreamingContentType){

        if(streamContent is StreamingContentTypeTv){

            val (absoluteParentChannel, absoluteParentProgram) = getParentProgram(streamContent.channel, streamContent.program)

            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

            // Either chain may end in null; restart is then disallowed.
            if(absoluteParentChannel == null || absoluteParentProgram == null) {
                if (isRestartAllowed.value != false) {
                    isRestartAllowed.postValue(false)
                }
                return
            }

            // Either time-shift rights or instant-restart rights are enough to allow restart.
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
            // Recordings can always be restarted.
            if (isRestartAllowed.value != true) {
                isRestartAllowed.postValue(true)
            }
        } else {
            if (isRestartAllowed.value != false) {
                isRestartAllowed.postValue(false)
            }
        }
    }

    fun canBePaused() : Boolean {
        val streamContent = streamingManager.streamContentSubject.value
        if (streamContent is StreamingContentTypeTv) {
            streamContent.program?.let { program ->
                val minimumTime = getMinimumTime(streamContent.channel, program)

                val currentPosition = streamSeekBarData.value?.positionDate
                // Pausing is refused once the position is at or before the minimum time for this
                // program. Without a program or a known position, pausing stays allowed.
                if (currentPosition != null && currentPosition <= minimumTime) {
                    return false
                }
            }
        }
        return true
    }

}
