package com.obteria.com.vanek_core.model.remote

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * What a set-top box plays (GET remote/stream). type is "tv", "pvr" or "radio"; channelId and
 * eventId belong to tv and radio, jobId to pvr. Like Epg ids, eventId arrives as a digit string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RemoteStream(
    val timeStamp: Date,
    @JsonProperty("isPlaying")
    val isPlaying: Boolean,
    val type: String,
    val channelId: Int? = null,
    @JsonProperty("eventId")
    private val _eventId: String? = null,
    val remoteStreamType: StreamType? = null,
    val jobId: Int? = null
) {
    /**
     * Null when the id is missing or not a number.
     */
    val eventId: ULong? = _eventId?.toULongOrNull()
}
