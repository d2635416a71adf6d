/*
 * Holds the message box color settings as strings with defaults for Jackson to read from JSON, and
 * turns each one into a color value with parseToColor when the object is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped instead of failing the read, and Include.ALWAYS keeps every
 * property in written JSON even when it is null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MessageBoxColorsV2(
    private val backColor: String = "0xFF000000",
    private val foreColor: String = "0xFFFFFFFF",
    private val titleForeColor: String = "0xFFFFFFFF",
    private val inputBackColor: String = "0xFF404040",
    private val inputForeColor: String = "0xFFE1E1E1",
    private val inputSelectedColor: String = "0xFF009FE3",
    private val inputBorderColor: String = "0xFF808080",
) {
    // Color values parsed once from the configured strings
    val _backColor = parseToColor(backColor)
    val _foreColor = parseToColor(foreColor)
    val _titleForeColor = parseToColor(titleForeColor)
    val _inputBackColor = parseToColor(inputBackColor)
    val _inputForeColor = parseToColor(inputForeColor)
    val _inputSelectedColor = parseToColor(inputSelectedColor)
    val _inputBorderColor = parseToColor(inputBorderColor)
}
