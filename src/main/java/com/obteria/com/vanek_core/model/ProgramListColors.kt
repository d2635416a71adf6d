/*
 * Groups colours for a program list, its caption and its item time and name text. Each private
 * string is parsed into a public Int at construction, so callers read the Ints. Equality and
 * copy() work on the seven strings, and copy() parses them again.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unrecognised JSON properties are dropped without error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProgramListColors(private val backColor: String = "0xEFDCDCDC", private val captionBackColor: String = "0xFF808080", private val captionForeColor: String = "0xEFFFFFFF", private val itemSelectedBackColor: String = "0xEFFFFFFF", private val itemSelectedIconForeColor: String = "0xFF323232", private val itemTimeForeColor: String = "0xFF323232", private val itemNameForeColor: String = "0xFF323232") {

    // Colour values parsed from the strings above
    val _backColor: Int = parseToColor(backColor)
    val _captionBackColor: Int = parseToColor(captionBackColor)
    val _captionForeColor: Int = parseToColor(captionForeColor)
    val _itemSelectedBackColor: Int = parseToColor(itemSelectedBackColor)
    val _itemSelectedIconForeColor: Int = parseToColor(itemSelectedIconForeColor)
    val _itemTimeForeColor: Int = parseToColor(itemTimeForeColor)
    val _itemNameForeColor: Int = parseToColor(itemNameForeColor)
}
