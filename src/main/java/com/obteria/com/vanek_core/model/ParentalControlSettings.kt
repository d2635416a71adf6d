/*
 * Holds colours for settings-list items as strings and turns each into an Int once, when the
 * object is built, so callers read the underscore-prefixed Ints because the strings are private.
 * The data-class equals, hashCode and copy use only the strings.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped rather than making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ParentalControlSettings(private val settingsItemRowBackColor: String = "0xFF000000", private val settingsItemForeColor: String = "0xFF000000", private val settingsItemSelectedBackColor: String = "0xFF990000", private val settingsItemActiveBackColor: String = "0xFFFFFFFF", private val settingsItemActiveForeColor: String = "0x7FFFFFFF") {

    // Colour values parsed from the strings above
    val _settingsItemRowBackColor: Int = parseToColor(settingsItemRowBackColor)
    /**
     * Initialisers run in declaration order during construction; copy() runs them again on the new
     * strings.
     */
    val _settingsItemForeColor: Int = parseToColor(settingsItemForeColor)
    val _settingsItemSelectedBackColor: Int = parseToColor(settingsItemSelectedBackColor)
    val _settingsItemActiveBackColor: Int = parseToColor(settingsItemActiveBackColor)
    val _settingsItemActiveForeColor: Int = parseToColor(settingsItemActiveForeColor)
}
