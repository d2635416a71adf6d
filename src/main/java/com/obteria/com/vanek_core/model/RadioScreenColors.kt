/*
 * Holds a radio screen's colors as hex strings, each with a default, and runs each one through
 * parseToColor into a matching public property when an instance is built. On reading JSON, Jackson
 * ignores unknown keys, and ALWAYS inclusion writes properties even when null.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RadioScreenColors(private val listRowSelectedBackColor: String = "0xFFFFFFFF",
                             private val listRowAlternatingBackColor: String = "0x96C8C8C8",
                             private val listRowBackColor: String = "0x96FFFFFF",
                             private val listForeColor: String = "0xFF191919",
                             private val listRowActiveBackColor: String = "0xFFFFFFFF",
                             private val listRowActiveForeColor: String = "0xFF1E1E1E",
                             private val noDataForeColor: String = "0xFFFFFFFF",
                             private val channelForeColor: String = "0xFFFFFFFF",
                             private val channelNumberForeColor: String = "0xFFFFFFFF",
                             private val iconForeColor: String = "0xFFFFFFFF",
                             private val channelSeparatorForeColor: String = "0xFFFFFFFF" ) {

    /**
     * These values are computed once, in declaration order, during construction. Because they sit
     * in the class body, they are left out of the data class's equals, hashCode, toString and
     * componentN functions, and copy() recomputes them for the new instance.
     */
    val _listRowSelectedBackColor = parseToColor(listRowSelectedBackColor)
    val _listRowAlternatingBackColor = parseToColor(listRowAlternatingBackColor)
    val _listRowBackColor = parseToColor(listRowBackColor)
    val _listForeColor = parseToColor(listForeColor)
    val _listRowActiveBackColor = parseToColor(listRowActiveBackColor)
    val _listRowActiveForeColor = parseToColor(listRowActiveForeColor)
    val _noDataForeColor = parseToColor(noDataForeColor)
    val _channelForeColor = parseToColor(channelForeColor)
    val _channelNumberForeColor = parseToColor(channelNumberForeColor)
    val _iconForeColor = parseToColor(iconForeColor)
    /**
     * The value parsed from channelSeparatorForeColor is exposed under the name
     * _channelSeperatorColor.
     */
    val _channelSeperatorColor = parseToColor(channelSeparatorForeColor)

}
