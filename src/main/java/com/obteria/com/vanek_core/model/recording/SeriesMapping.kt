/*
 * Series mapping whose event ids arrive with string keys and are re-keyed as unsigned longs.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class SeriesMapping(
    @param:JsonProperty("active") val active: Boolean,
    @param:JsonProperty("eventIds") private val _eventIds: Map<String, Int>?
): Serializable {
    /**
     * Conversion runs during construction; a key like "-1" makes toULong throw, while a null map
     * stays null.
     */
    @Transient
    val eventIds: Map<ULong, Int>? = _eventIds?.entries?.associate { it.key.toULong() to it.value }?.toMutableMap()
}
