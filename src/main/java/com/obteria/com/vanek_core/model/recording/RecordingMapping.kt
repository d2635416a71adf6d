/*
 * Maps a channel name to the single event ids and the series mappings read from JSON, and exposes
 * the event ids with unsigned numeric keys.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import java.util.Date
import kotlin.jvm.Transient

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.ALWAYS)
data class RecordingMapping(
    @JsonProperty("ch") val chName: String?,
    @JsonProperty("eventIds") private val _eventIds: Map<String, Int>?,
    @JsonProperty("seriesMapping") val seriesIdsMapping: Map<Int, SeriesMapping>?,
) : Serializable {
    /**
     * Not read from JSON, so it always holds the epoch.
     */
    val timestamp = Date(0)
    /**
     * A key that is not a valid unsigned number makes construction throw.
     */
    @Transient val eventIds = _eventIds?.mapKeys { it.key.toULong() }?.toMutableMap()
}
