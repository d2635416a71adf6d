/*
 * Holds a screen's colour settings as hex strings read from JSON and exposes each one converted
 * through parseToColor. The private constructor strings are the input, and each public underscore
 * property is its converted form. All fifteen conversions run once, in declaration order, while
 * the object is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped, so a colour absent from the payload keeps its constructor default
 * rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingCoverFlowColors(
        private val selectorColor: String = "0xFF009FE3",
        private val noDataForeColor: String = "0xFFFFFFFF",
        private val textForeColor: String = "0xFFFFFFFF",

        private val headerTitleForeColor : String = "0xFFFFFFFF",
        private val headerDateForeColor : String = "0xFFFFFFFF",
        private val headerTimeForeColor : String = "0xFFFFFFFF",

        private val overlayColor : String = "0x99000000",

        private val blendingColor: String = "0xFF000000",
        private val scrollbarTextColor : String = "0xFFFFFFFF",
        private val scrollbarForeColor : String = "0xB2009FE3",
        private val scrollbarBackColor : String = "0xB2282828",
        private val buttonBackColor : String = "0xFF990000",
        private val buttonForeColor : String = "0xFFFFFFFF",
        private val buttonSelectedBackColor: String = "0xFF009FE3",
        private val collapseIconColor: String = "0xFFFFFFFF")
    {

    /**
     * Each value is fixed at construction, so equals, hashCode and copy work only on the raw
     * strings, and copy builds a new instance that converts every colour again.
     */
    val _selectorColor = parseToColor(this.selectorColor)
    val _noDataForeColor = parseToColor(this.noDataForeColor)
    val _textForeColor = parseToColor(this.textForeColor)

    val _headerTitleForeColor = parseToColor(this.headerTitleForeColor)
    val _headerDateForeColor = parseToColor(this.headerDateForeColor)
    val _headerTimeForeColor = parseToColor(this.headerTimeForeColor)


    val _overlayColor = parseToColor(this.overlayColor)
    val _blendingColor = parseToColor(this.blendingColor)
    val _scrollbarTextColor = parseToColor(this.scrollbarTextColor)
    val _scrollbarForeColor = parseToColor(this.scrollbarForeColor)
    val _scrollbarBackColor = parseToColor(this.scrollbarBackColor)
    val _buttonBackColor = parseToColor(this.buttonBackColor)
    val _buttonForeColor = parseToColor(this.buttonForeColor)
    val _buttonSelectedBackColor = parseToColor(this.buttonSelectedBackColor)
    val _collapseIconColor = parseToColor(this.collapseIconColor)
}
