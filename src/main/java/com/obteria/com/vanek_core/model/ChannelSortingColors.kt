/*
 * Holds fifteen color settings as strings with defaults and turns each one into an Int through
 * parseToColor while the object is built. The string parameters are private, so the rest of the
 * code reads the underscore-prefixed Int fields. Jackson annotations control how the class maps to
 * JSON.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped instead of failing deserialization. Include.ALWAYS tells Jackson
 * to write every property it serializes, even when the value is null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelSortingColors (
        private val basePanelBackColor: String = "0xBFFFFFFF",
        private val descriptionForeColor: String = "0xFF000000",
        private val inputPanelBackColor: String = "0xFFFFFFFF",
        private val inputPanelForeColor: String = "0xFF000000",
        private val textboxForeColor: String = "0xFF1E1E1E",
        private val textboxBackColor: String = "0xFFFFFFFF",
        private val textboxBorderColor: String = "0xFF808080",
        private val textboxErrorBackColor: String = "0x4FFF0000",
        private val textboxFocusBackColor: String = "0xFFFFFFFF",
        private val textboxFocusBorderColor: String = "0xFFFFAE00",
        private val channelItemBackColor: String = "0x96FFFFFF",
        private val channelItemForeColor: String = "0xFF191919",
        private val channelItemSelectedBackColor: String = "0xFFFFFFFF",
        private val channelItemActiveBackColor: String = "0xFFFFFFFF",
        private val noDataForeColor: String = "0xFFFFFFFF"
) {
    /**
     * Each Int is worked out once when the object is built and is never recomputed. Because these
     * fields are declared in the class body, the data class's equals, hashCode and toString only
     * look at the strings. copy() calls the constructor again, so it re-runs parseToColor on the
     * new values.
     */
    val _basePanelBackColor : Int = basePanelBackColor.parseToColor()
    val _descriptionForeColor : Int = descriptionForeColor.parseToColor()
    val _inputPanelBackColor : Int = inputPanelBackColor.parseToColor()
    val _inputPanelForeColor : Int = inputPanelForeColor.parseToColor()
    val _textboxForeColor : Int = textboxForeColor.parseToColor()
    val _textboxBackColor : Int = textboxBackColor.parseToColor()
    val _textboxBorderColor : Int = textboxBorderColor.parseToColor()
    val _textboxErrorBackColor : Int = textboxErrorBackColor.parseToColor()
    val _textboxFocusBackColor : Int = textboxFocusBackColor.parseToColor()
    val _textboxFocusBorderColor : Int = textboxFocusBorderColor.parseToColor()
    val _channelItemBackColor : Int = channelItemBackColor.parseToColor()
    val _channelItemForeColor : Int = channelItemForeColor.parseToColor()
    val _channelItemSelectedBackColor : Int = channelItemSelectedBackColor.parseToColor()
    val _channelItemActiveBackColor : Int = channelItemActiveBackColor.parseToColor()
    val _noDataForeColor : Int = noDataForeColor.parseToColor()



}
