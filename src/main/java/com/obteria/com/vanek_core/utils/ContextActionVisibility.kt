/*
 * Decides which context-menu actions to show for one item and returns Android View visibility
 * constants. An instance is built either around a recording or around a program entry plus the EPG
 * entry airing now. The constructor chosen leaves the other kind's fields null. Every check
 * combines those fields with the show flags and Util permission checks. Only the constructors
 * assign fields, so results vary only with Util's answers.
 */
package com.obteria.com.vanek_core.utils

import android.content.Context
import android.view.View

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType

class ContextActionVisibility {
    private var recording: Recording? = null
    private var programEntry: ProgramEntry? = null
    private var programNow: ProgramEntry.Epg? = null
    private var channelData: ChannelData? = null
    private var deviceType: DeviceType = DeviceType.MobileOtt
    private var showWatch = true
    private var showWatchChannel = true
    private var showRecord = true
    private var showDetails = true
    /**
     * Both constructors set this; the Util checks that take a context receive it.
     */
    private lateinit var context: Context

    constructor(recording: Recording?, channelData: ChannelData?, deviceType: DeviceType, showWatch: Boolean = true, showWatchChannel: Boolean = true,
                showRecord: Boolean = true, showDetails: Boolean = true, context: Context) {
        this.recording = recording
        this.channelData = channelData
        this.deviceType = deviceType
        this.showWatch = showWatch
        this.showWatchChannel = showWatchChannel
        this.showRecord = showRecord
        this.showDetails = showDetails
        this.context = context
    }

    constructor(programEntry: ProgramEntry?, programNow: ProgramEntry.Epg?, channelData: ChannelData?, deviceType: DeviceType, showWatch: Boolean = true,
                showWatchChannel: Boolean = true, showRecord: Boolean = true, showDetails: Boolean = true, context: Context
    ) {
        this.programEntry = programEntry
        this.programNow = programNow
        this.channelData = channelData
        this.deviceType = deviceType
        this.showWatch = showWatch
        this.showWatchChannel = showWatchChannel
        this.showRecord = showRecord
        this.showDetails = showDetails
        this.context = context
    }

    /**
     * This is VISIBLE only for a program entry that is not yet recorded. Its epg recordingType
     * must be None, which fails when epg is null, because null never equals None.
     */
    fun recordButtonVisibility(): Int {
        return if (recording == null && programEntry != null
                && programEntry?.epg?.recordingType == ProgramEntry.Epg.RecordingType.None
                && Util.isProgramRecordingAllowed(channelData, programEntry, deviceType, context)
                && showRecord
        ) View.VISIBLE else View.GONE
    }

    /**
     * This uses the same gate as the record button, and the program's epg must also name a series.
     */
    fun recordingSeriesButtonVisibility(): Int {
        return if (recording == null && programEntry != null
                && programEntry?.epg?.recordingType == ProgramEntry.Epg.RecordingType.None
                && Util.isProgramSeriesRecordingAllowed(channelData, programEntry, deviceType, context)
                && showRecord
                && programEntry?.epg?.series != null) View.VISIBLE else View.GONE
    }

    /**
     * showDetails hides details for either kind of item; with neither item set it is always GONE.
     */
    fun detailsButtonVisibility(): Int {
        return if ((programEntry != null && showDetails) || (recording != null && showDetails)){
            View.VISIBLE
        } else View.GONE
    }

    fun deleteButtonVisibility(): Int {
        // a program entry is deletable only when it is already recorded; otherwise any recording is
        val visible = if (programEntry != null) {
            // A null epg compares unequal to None, so such an entry also counts as deletable.
            programEntry?.epg?.recordingType != ProgramEntry.Epg.RecordingType.None
        } else recording != null
        return if (visible){
            View.VISIBLE
        }
        else View.GONE
    }
    fun watchButtonVisibility(): Int {
        // && binds tighter than ||, so this is either a recording the channel may play, or a
        // program entry that allows time-shift or instant restart.
        return if (recording != null && Util.isWatchingAllowed(channelData, recording!!, deviceType)
                || programEntry != null && (Util.isWatchingTimeShiftAllowed(channelData, programEntry!!, deviceType, context)
                        || Util.isInstantRestartAllowed(channelData, programEntry!!, deviceType, context)))
            View.VISIBLE
        else View.GONE
    }

    fun watchChannelButtonVisibility(): Int {
        // This uses programNow when given and otherwise the entry's own epg, so a program-based
        // instance can offer live watching of what is on air.
        return if (recording == null && Util.isWatchingLiveAllowed(channelData, programNow
                        ?: programEntry?.epg, deviceType, context) && showWatchChannel
        )
            View.VISIBLE
        else View.GONE
    }

    fun resumeButtonVisibility(): Int {
        return if (recording != null && Util.isWatchingAllowed(channelData, recording!!, deviceType)){
            if (recording?.paused != null){
                // resume only if more than 10 seconds remain after the paused position
                val diffSeconds = (recording!!.endDate.time - recording!!.paused!!.time) / 1000
                if (diffSeconds > 10) View.VISIBLE else View.GONE
            }
            else View.GONE
        }
        else View.GONE
    }

    /**
     * This re-runs all seven checks, including their Util calls, and is VISIBLE only when every
     * button is GONE. Returning INVISIBLE rather than GONE otherwise keeps the text's layout
     * space.
     */
    fun channelNoPermissionsTextVisibility(): Int {
        return if (recordButtonVisibility() == View.GONE
            && recordingSeriesButtonVisibility() == View.GONE
            && detailsButtonVisibility() == View.GONE
            && deleteButtonVisibility() == View.GONE
            && watchButtonVisibility() == View.GONE
            && watchChannelButtonVisibility() == View.GONE
            && resumeButtonVisibility() == View.GONE
            ){
            View.VISIBLE
        }
        else View.INVISIBLE
    }
}
