/*
 * Holds the colour settings for a settings screen as eight-digit hex strings, each with a default,
 * and converts every one to an integer colour as soon as an instance is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped, so payloads with extra fields still bind to this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class SecuritySettingsV2Colors (
    private val listForeColor: String = "0xFFE1E1E1",
    private val listSelectedBackColor: String = "0xFF009FE3",
    private val contentBackColor: String = "0x99000000",
    private val descriptionForeColor: String = "0xFFE6E6E6",
    private val descriptionBackColor: String = "0xBF000000",
    private val inputCaptionForeColor: String = "0xFFFFFFFF",
    private val inputForeColor: String = "0xFFFFFFFF",
    private val inputBorderColor: String = "0xFF808080",
    private val inputFocusBorderColor: String = "0xFF009FE3"
) {
    /**
     * Conversion runs once during construction, so any error from parseToColor surfaces when the
     * object is created, not when a colour is read; this field's type is inferred rather than
     * declared.
     */
    val _listForeColor = listForeColor.parseToColor()
    val _listSelectedBackColor: Int = listSelectedBackColor.parseToColor()
    val _contentBackColor: Int = contentBackColor.parseToColor()
    val _descriptionForeColor: Int = descriptionForeColor.parseToColor()
    val _descriptionBackColor: Int = descriptionBackColor.parseToColor()
    val _inputCaptionForeColor: Int = inputCaptionForeColor.parseToColor()
    val _inputForeColor: Int = inputForeColor.parseToColor()
    val _inputBorderColor: Int = inputBorderColor.parseToColor()
    /**
     * Each underscored property is the public converted form of its private string, which is not
     * itself exposed.
     */
    val _inputFocusBorderColor: Int = inputFocusBorderColor.parseToColor()
}
