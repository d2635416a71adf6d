/*
 * Reads six color strings from JSON in the 0xAARRGGBB form and runs each through parseToColor
 * once, when an instance is built. Callers read the underscored results, while the private strings
 * only feed construction.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped, so extra fields do not make reading fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelListColorsV2(
        @JsonProperty("backColor") private val backColor: String = "0xEFFFFFFF",
        @JsonProperty("selectedBackColor") private val selectedBackColor: String = "0xFF000000",
        @JsonProperty("foreColor") private val foreColor: String = "0xEFFFFFFF",
        @JsonProperty("listForeColor") private val listForeColor: String = "0xFFC3C3C3",
        @JsonProperty("timelineBackColor") private val timelineBackColor: String = "0xFF191919",
        @JsonProperty("timelineBorderColor") private val timelineBorderColor: String = "0xFF191919"){
    // store parsed colors
    val _foreColor              = parseToColor(foreColor)
    /**
     * Data class equals, hashCode and copy use only the constructor strings, not these parsed
     * values.
     */
    val _backColor              = parseToColor(backColor)
    val _listForeColor          = parseToColor(listForeColor)
    val _selectedBackColor      = parseToColor(selectedBackColor)
    val _timelineBackColor      = parseToColor(timelineBackColor)
    val _timelineBorderColor    = parseToColor(timelineBorderColor)
}
