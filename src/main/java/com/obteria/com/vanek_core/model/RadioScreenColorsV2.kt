/*
 * Follows the same pattern as RadioScreenColors with four colors, each a hex string default parsed
 * once into a public property when an instance is built.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RadioScreenColorsV2(private val listForeColor: String = "0xFFFFFFFF",
                               private val listSelectedBackColor: String = "0xFF009FE3",
                               private val backgroundOverlayColor: String = "0x99000000",
                               private val screenSaverBackColor: String = "0xFF000000") {

    /**
     * As body properties, these are not part of equals or hashCode, so two instances compare only
     * by their strings.
     */
    val _listForeColor = parseToColor(listForeColor)
    val _listSelectedBackColor = parseToColor(listSelectedBackColor)
    val _backgroundOverlayColor = parseToColor(backgroundOverlayColor)
    val _screenSaverBackColor = parseToColor(screenSaverBackColor)

}
