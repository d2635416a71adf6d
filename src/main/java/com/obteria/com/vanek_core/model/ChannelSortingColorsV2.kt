/*
 * Holds five public color strings with defaults and parses each into an Int field through
 * parseToColor when the object is built. It uses the same Jackson settings as ChannelSortingColors
 * for unknown keys and inclusion.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelSortingColorsV2 (
        val listForeColor: String = "0xFFE1E1E1",
        val listSelectedBackColor: String = "0xFF009FE3",
        val contentBackColor: String = "0x99000000",
        val descriptionForeColor: String = "0xFFE6E6E6",
        val descriptionBackColor: String = "0xBF000000"

) {
    /**
     * Parsed once when the object is built. To change a color, use copy() with a new string, which
     * builds a new instance and parses again.
     */
    val _listForeColor : Int = listForeColor.parseToColor()
    val _listSelectedBackColor : Int = listSelectedBackColor.parseToColor()
    val _contentBackColor : Int = contentBackColor.parseToColor()
    val _descriptionForeColor : Int = descriptionForeColor.parseToColor()
    val _descriptionBackColor : Int = descriptionBackColor.parseToColor()

}
