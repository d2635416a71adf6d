/*
 * A zero-argument callable used when both the channel's sub channel and the entry's fallback EPG
 * exist. It builds a horizontal message box that offers to record that fallback program as a
 * single event or as a series, or to cancel. The box is published to the UI manager's subject. If
 * either value is null, nothing is shown.
 */
package com.obteria.com.vanek_core.model.recording

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import kotlin.jvm.internal.Lambda

internal class RecordingRepositorypushRecordSingleOrSeriesQuestionmessageBoxActionFallback1(
    private val channel: ChannelData,
    private val epgEntry: ProgramEntry.Epg,
    private val repository: RecordingRepository
) : Lambda<Unit>(0), kotlin.jvm.functions.Function0<kotlin.Unit> {

    override fun invoke() {
        doInvoke()
    }

    // Offers to record the fallback program of the sub channel as single event or as series
    fun doInvoke() {
        val subChannel = channel.subChannel
        val epg = epgEntry.fallbackEPG
        if (subChannel != null && epg != null) {
            val str = repository.app.getString(R.string.messagebox_title_recording)
            // The text uses the original entry's name, not the fallback program's name.
            val str2 = String.format(repository.app.getString(R.string.program_part_of_series_v2), epgEntry.name)
            // The buttons appear in the order single, series, cancel. The single and series
            // actions take the fallback EPG, and cancel has no action.
            val messageBoxModel = MessageBoxModel(str, str2, MessageBoxModel.Companion.Orientation.HORIZONTAL, listOf(
                MessageBoxModel.ActionData(`RecordingRepository$pushRecordSingleOrSeriesQuestion$messageBoxActionFallback$1$mbm$1`(repository, subChannel, epg), repository.app.getString(R.string.single), true),
                MessageBoxModel.ActionData(`RecordingRepository$pushRecordSingleOrSeriesQuestion$messageBoxActionFallback$1$mbm$2`(repository, subChannel, epg), repository.app.getString(R.string.series), true),
                MessageBoxModel.ActionData(null, repository.app.getString(R.string.cancel), true)
            ))
            // Emitting on the subject delivers the box to its current subscribers.
            repository.uiManager.messageBoxSubject.onNext(messageBoxModel)
        }
    }
}
