/*
 * Represents the items a cover flow can show, with one sealed subclass per content kind: EPG
 * programme, recording, recording series, scheduled recording, VOD movie and recommendation. Each
 * subclass carries its settings and a mutable oneTimeFocusRequest flag, both passed to the base
 * constructor. Each subclass also derives an Int key from its own ids.
 */
package com.obteria.tvfellow.coverflow

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingSeries

sealed class CoverFlowDataModel(
    coverFlowParams: CoverflowSettings,
    open var oneTimeFocusRequest: Boolean
) {
    /**
     * Each subclass builds this from its own identifiers, either a single id or an XOR of several.
     */
    abstract fun generateKey(): Int

    data class EpgCover(
        val channelData: ChannelData,
        val epg: ProgramEntry.Epg?,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false
    ) : CoverFlowDataModel(settings, oneTimeFocusRequest){

        override fun generateKey(): Int {
            // Without an EPG entry the XOR term is 0, so the key is just the channel id: channel 5
            // with no epg gives 5.
            return channelData.id xor (epg?.startDate?.hashCode() ?: 0)
        }
    }

    data class PvrCover(
        val channelData: ChannelData,
        val recording: Recording,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false

    ) : CoverFlowDataModel(settings, oneTimeFocusRequest) {
        override fun generateKey(): Int {
            // Combines channel id, start-date hash and job id, so two recordings on one channel at
            // one time differ only by job id.
            return channelData.id xor recording.startDate.hashCode() xor recording.jobId
        }
    }


    data class PvrSeriesCover(
        val channelData: ChannelData?,
        val series: RecordingSeries,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false

    ) : CoverFlowDataModel(settings, oneTimeFocusRequest) {
        override fun generateKey(): Int {
            // Uses only the series job id; the nullable channelData does not affect the key.
            return series.jobId
        }
    }

    data class PvrScheduleCover(
        val channelData: ChannelData?,
        val recording: Recording,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false

    ) : CoverFlowDataModel(settings, oneTimeFocusRequest) {
        override fun generateKey(): Int {
            // Uses only the recording job id; the nullable channelData does not affect the key.
            return recording.jobId
        }
    }

    data class VodCover(
        val movie: Movie,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false
    ) : CoverFlowDataModel(settings, oneTimeFocusRequest){
        override fun generateKey(): Int {
            return movie.id
        }
    }

    data class RecommendationCover(
        val channelData: ChannelData,
        val epg: ProgramEntry.Epg?,
        val settings: CoverflowSettings,
        override var oneTimeFocusRequest: Boolean = false
    ) : CoverFlowDataModel(settings, oneTimeFocusRequest){

        override fun generateKey(): Int {
            // Same formula as EpgCover, so both give equal keys for the same channel and
            // programme.
            return channelData.id xor (epg?.startDate?.hashCode() ?: 0)
        }
    }
}
