/*
 * Holds TV guide display settings for Jackson, which ignores unknown JSON properties on read and
 * writes every property on output.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The first four properties have no default, so every constructor call must supply them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class TvGuideParams(
    val timeWindow: Int,
    val rowCount: Int,
    val invertedChannelLogos: Boolean,
    val showVerticalLine: Boolean,
    val imageRefreshInterval: Int = 4000,

    // short seek step (hh:mm:ss)
    val seekShort: String = "02:00:00",

    // long seek step (hh:mm:ss)
    val seekLong: String = "12:00:00",

    val showTime: Boolean = false,

    // padding in between channels
    val channelPadding: Int = 10
)
