/*
 * Holds the message inbox color settings as strings with defaults for Jackson to read from JSON,
 * and keeps beside each a color parsed with parseToColor when the object is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unlike MessageBoxColorsV2, the string fields are public here, so both raw and parsed forms are
 * readable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MessageInboxColors(
    val listForeColor: String = "0xFFE1E1E1",
    val listSelectedBackColor: String = "0xFF009FE3",
    val contentBackColor: String = "0x99000000",
    val descriptionForeColor: String = "0xFFE6E6E6",
    val descriptionBackColor: String = "0xBF000000",
) {
    // Color values parsed once from the configured strings
    val _listForeColor = parseToColor(listForeColor)
    val _listSelectedBackColor = parseToColor(listSelectedBackColor)
    val _contentBackColor = parseToColor(contentBackColor)
    val _descriptionForeColor = parseToColor(descriptionForeColor)
    val _descriptionBackColor = parseToColor(descriptionBackColor)
}
