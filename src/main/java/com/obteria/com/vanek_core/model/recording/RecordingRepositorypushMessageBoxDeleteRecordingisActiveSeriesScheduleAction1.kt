/*
 * A zero-argument callable that handles entries that are active series schedules. For these it
 * builds a confirmation text and a delete request for the channel's series schedule. It then gives
 * both to the repository's message box with the program name and the follow-up action. For any
 * other entry it does nothing.
 */
package com.obteria.com.vanek_core.model.recording

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.model.program.ProgramEntry
import kotlin.jvm.internal.Lambda

internal class RecordingRepositorypushMessageBoxDeleteRecordingisActiveSeriesScheduleAction1(
    private val programEntry: ProgramEntry.Epg,
    private val repository: RecordingRepository,
    private val channelName: String?,
    private val seriesId: Int?,
    private val programName: String?,
    private val action: () -> Any
) : Lambda<Unit>(0), kotlin.jvm.functions.Function0<kotlin.Unit> {

    override fun invoke() {
        doInvoke()
    }

    // Asks before deleting the series schedule of an active series recording
    fun doInvoke() {
        if (programEntry.isActiveSeriesSchedule) {
            // The entry name and a single space fill the string resource's two format arguments.
            val str = repository.app.getString(R.string.remove_seriesrecordingjob_v2, programEntry.name, " ")
            // A null channel name becomes "" and a null series id becomes 0.
            val recordingSeriesSchedule = RecordingsService.RecordingSeriesSchedule(channelName ?: "", seriesId ?: 0)
            val apiService = repository.apiService
            val singleDeleteRecordingSeriesSchedule = apiService.deleteRecordingSeriesSchedule(recordingSeriesSchedule)
            // A null programName becomes "".
            repository.pushMessageBoxDeleteSeriesScheduleRecording(str, singleDeleteRecordingSeriesSchedule, programName ?: "", action)
        }
    }
}
