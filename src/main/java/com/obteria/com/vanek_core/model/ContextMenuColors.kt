/*
 * Stores seven color strings privately and exposes only their Int forms, each produced by
 * parseToColor while the object is being built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown keys are ignored when reading. The Int values live in the class body, so equals,
 * hashCode, toString and copy use only the string parameters, and copy parses the strings again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ContextMenuColors(
    private val backColor: String                = "0xEFE6E6E6",
    private val captionBackColor: String         = "0xFF808080",
    private val captionForeColor: String         = "0xFFFFFFFF",
    private val optionForeColor: String          = "0xFF323232",
    private val optionSelectedBackColor: String  = "0xEFFFFFFF",
    private val arrowColor: String               = "0xFF000000",
    private val arrowDisabledColor: String       = "0xFF808080"
) {
    //region Properties
    val _backColor: Int = parseToColor(backColor)
    val _captionBackColor: Int = parseToColor(captionBackColor)
    val _captionForeColor: Int = parseToColor(captionForeColor)
    val _optionForeColor: Int = parseToColor(optionForeColor)
    val _optionSelectedBackColor: Int = parseToColor(optionSelectedBackColor)
    val _arrowColor: Int = parseToColor(arrowColor)
    val _arrowDisabledColor: Int = parseToColor(arrowDisabledColor)
    //endregion
}
