/*
 * Keeps six private color strings and turns each one into an Int through parseToColor during
 * construction, so any cost or failure of parsing happens when the object is created rather than
 * when a color is read.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Deserializing tolerates extra keys, and serialization emits every property; any constructor
 * argument left out falls back to the default shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ContextMenuFirstScreenApps(
    private val foreColor: String           = "0xFF000000",
    private val iconColor: String           = "0xFF000000",
    private val recordingIconColor: String  = "0xFF990000",
    private val tooltipForeColor: String    = "0xFFFFFFFF",
    private val backColor: String           = "0x7FFFFFFF",
    private val selectedBackColor: String   = "0xFFFFFFFF"

) {
    //region Properties
    val _foreColor: Int             = parseToColor(foreColor)
    val _iconColor: Int             = parseToColor(iconColor)
    val _recordingIconColor: Int    = parseToColor(recordingIconColor)
    val _tooltipForeColor: Int      = parseToColor(tooltipForeColor)
    val _backColor: Int             = parseToColor(backColor)
    val _selectedBackColor: Int     = parseToColor(selectedBackColor)
    //endregion
}
