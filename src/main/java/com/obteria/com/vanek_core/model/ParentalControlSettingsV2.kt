/*
 * Describes colours for a list and its description panel: public strings, each with an Int derived
 * when the object is built. The data-class equals and toString cover only the five strings, not
 * the derived Ints.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * JSON fields not named here are ignored instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ParentalControlSettingsV2(val listForeColor: String = "0xFFE1E1E1", val listSelectedBackColor: String = "0xFF009FE3", val contentBackColor: String = "0x99000000", val descriptionForeColor: String = "0xFFE6E6E6", val descriptionBackColor: String = "0xBF000000") {

    // Colour values parsed from the strings above
    val _listForeColor: Int = parseToColor(listForeColor)
    val _listSelectedBackColor: Int = parseToColor(listSelectedBackColor)
    val _contentBackColor: Int = parseToColor(contentBackColor)
    val _descriptionForeColor: Int = parseToColor(descriptionForeColor)
    val _descriptionBackColor: Int = parseToColor(descriptionBackColor)
}
