package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * ChannelInfoBoxColors
 *
 * Data class for deserializing of JSON.
 *
 *
 * Colors are defined as string in formate '0xAARRGGBB'
 *
 * A -- Alpha /00-FF/
 * R -- Red /00-FF/
 * G - Green /00-FF/
 * B - Blue /00-FF/
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelInfoBoxColors (
        @JsonProperty("backColor") private val backColor: String = "0xEFFFFFFF",
        @JsonProperty("channelIndexForeColor") private val channelIndexForeColor: String = "0xFF323232",
        @JsonProperty("channelNameForeColor") private val channelNameForeColor: String = "0xFF323232"
){ val _backColor = parseToColor(backColor)
  /**
   * Parsed once when the object is built, so copy() with a new string parses again. equals and
   * hashCode use only the constructor strings.
   */
  val _channelIndexForeColor = parseToColor(channelIndexForeColor)
  /**
   * The default 0xFF323232 is fully opaque, since alpha FF is 255 of 255.
   */
  val _channelNameForeColor = parseToColor(channelNameForeColor)
}
