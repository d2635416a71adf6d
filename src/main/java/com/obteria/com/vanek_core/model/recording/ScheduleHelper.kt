/*
 * Counters and dates of a series schedule, read from the "schedule" object of
 * RecordingSeriesSchedule, with display formatting for its two dates.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ScheduleHelper(
    // number of already recorded programs
    @param:JsonProperty("recorded") val alreadyRecorded: Int,
    // max ( configured ) number of recordings
    @param:JsonProperty("max") val maxCount: Int,
    // last recorded program date
    @param:JsonProperty("date") val lastRecordingDate: Date?,
    // date for creation
    @param:JsonProperty("creationDate") val creationDate: Date?,
    // series additional info
    @param:JsonProperty("info") val info: String? = ""
) {
    /**
     * A null date gives "" instead of throwing; with time the pattern is "dd.MM.yyyy, HH:mm" in
     * German locale, otherwise date only.
     */
    fun getLastRecordingDateFormatted(withTime: Boolean = true): String =
        lastRecordingDate?.let { SimpleDateFormat(if (withTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy", Locale.GERMANY).format(it) } ?: ""

    /**
     * Same rules as the method above, applied to creationDate.
     */
    fun getCreationDateFormatted(withTime: Boolean = true): String =
        creationDate?.let { SimpleDateFormat(if (withTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy", Locale.GERMANY).format(it) } ?: ""
}
