package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * ChannelListColors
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
data class ChannelListColors(
        @JsonProperty("backColor") private val backColor: String = "0xEFFFFFFF",
        @JsonProperty("noDataForeColor") private val noDataForeColor: String = "0xFF000000",
        @JsonProperty("itemSelectedBackColor") private val itemSelectedBackColor: String = "0xEFFFFFFF",
        @JsonProperty("itemChannelNrForeColor") private val itemChannelNrForeColor: String = "0xFF191919",
        @JsonProperty("itemNameForeColor") private val itemNameForeColor: String = "0xFF191919"){
  // store parsed colors
  val _backColor                 = parseToColor(backColor)
  /**
   * Each parsed field matches the string given at construction. A changed hex string only takes
   * effect in a new instance, such as one made by copy().
   */
  val _noDataForeColor           = parseToColor(noDataForeColor)
  /**
   * The default 0xEFFFFFFF is white with alpha EF, which is 239 of 255, about 94% opaque.
   */
  val _itemSelectedBackColor     = parseToColor(itemSelectedBackColor)
  val _itemChannelNrForeColor    = parseToColor(itemChannelNrForeColor)
  val _itemNameForeColor         = parseToColor(itemNameForeColor)
}
