package com.obteria.com.vanek_core.model.streaming

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.infrastructure.JsonSerializer
import org.joda.time.DateTime

/**
 * Body of POST streaming/status, built by StreamingStatus.toJSON(). Rates are summed over audio
 * and video; rxMin and rxMax are the extreme segment rates seen so far.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
data class StreamingStatusJson(
    @get:JsonSerialize(using = JsonSerializer::class)
    val timeCode: DateTime,
    val isPaused: Boolean,
    val rxMin: Int,
    val rxMax: Int,
    val minRate: Int,
    val maxRate: Int,
    val avgRate: Int,
    val bandwidth: Int,
    val wifiStats: WifiStatistics?
)
