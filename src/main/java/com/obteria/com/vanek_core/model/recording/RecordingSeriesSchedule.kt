/*
 * Series recording schedule that is also a ProgramEntry.Epg so it can appear where EPG entries are
 * used; only name reaches the Epg constructor, and the other Epg fields get fixed values.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.program.ProgramEntry
import java.util.Date

/**
 * Since startDate is Date() at construction, every instance reports the moment it was created as
 * its start.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class RecordingSeriesSchedule(
    val jobId: Int,
    @param:JsonProperty("chId") val channelId: Int,
    @param:JsonProperty("chName") val channelName: String,
    @param:JsonProperty("schedule") val schedule: ScheduleHelper,
    name: String?
): ProgramEntry.Epg(
        _id = "0",
        startDate = Date(),
        duration = 0,
        name = name,
        subname = "",
        year = null,
        img = null,
        shortDescription = null
)
