/*
 * Holds five color settings as text and converts each one into an Int through parseToColor exactly
 * once, when the object is constructed, so callers read the Int properties without parsing again.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and serialization writes
 * properties even when they are null or empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class CommonSettingsColorsV2(
    val listForeColor: String            = "0xFFE1E1E1",
    val listSelectedBackColor: String    = "0xFF009FE3",
    val contentBackColor: String         = "0x99000000",
    val descriptionForeColor: String     = "0xFFE6E6E6",
    val descriptionBackColor: String     = "0xBF000000"
) {
    //region Properties
    val _listForeColor: Int   = parseToColor(listForeColor)
    val _listSelectedBackColor: Int    = parseToColor(listSelectedBackColor)
    val _contentBackColor: Int         = parseToColor(contentBackColor)
    val _descriptionForeColor: Int     = parseToColor(descriptionForeColor)
    val _descriptionBackColor: Int      = parseToColor(descriptionBackColor)
    //endregion
}
