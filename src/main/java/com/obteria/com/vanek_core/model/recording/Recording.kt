/*
 * Models one recording as a program entry with extra job data (job, channel, parent, schedule,
 * pause time, sort order) and passes the programme fields to ProgramEntry.Epg. A missing start
 * time becomes the time of construction. Watched seconds come from the gap between the pause time
 * and the entry's start, and progress divides them by the duration.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.IContentType
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.ALWAYS)
class Recording(
    val jobId: Int,
    val chId: Int,
    val chName: String?,
    val isNew: Boolean,
    val paused: Date?,
    val recSec: Int,
    val parentId: Int,
    val schedule: ScheduleHelper?,
    val prefix: Int?,
    val postfix: Int?,
    @JsonProperty("order") val searchOrder: Int? = 0,
    id: String?,
    start: Date?,
    dur: Int,
    pRat: Int,
    name: String?,
    subname: String?,
    year: String?,
    img: String?,
    shortDesc: String?,
    series: ProgramEntry.Epg.Series?,
    rights: Int?,
    details: ProgramEntry.Epg.Details?,
) : ProgramEntry.Epg(
    id,
    start ?: Date(),
    dur,
    pRat,
    name,
    subname,
    year,
    img,
    shortDesc,
    series,
    rights,
    details,
), IContentType {
    var isPartOfSeriesRecording = false

    /**
     * A null searchOrder sorts as -1.
     */
    override fun getSorter(): Int =
        searchOrder ?: -1
    /**
     * Computed once at construction as whole seconds. For example, a pause 10 minutes after
     * startDate gives 600. With no pause the value is 0.
     */
    var watchedSeconds: Int =
        paused?.let { ((it.time - startDate.time) / 1000).toInt() } ?: 0
    /**
     * For example, 600 watched seconds of a 3600 second duration gives about 0.167. When
     * watchedSeconds is 0 the result is 0f without dividing.
     */
    val watchedProgress: Float
        get() = if (watchedSeconds == 0) 0f else watchedSeconds / duration.toFloat()
}
