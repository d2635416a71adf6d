package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The provider's base colours as "0xAARRGGBB" strings (GET provider/colors, also stored in the
 * preferences as JSON). The get_ functions parse on each call and give null for a missing or
 * unparseable string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProviderColors(
    val primary: String? = null,
    val primaryText: String? = null,
    val accent: String? = null,
    val accentText: String? = null,
    val windowBackground: String? = null,
    val windowBackgroundText: String? = null,
    val cellBackground: String? = null,
    val cellBackgroundText: String? = null,
    val recordingColor: String? = null,
    val currentSelection: String? = null,
    val recordingText: String? = null
) {
    fun get_primary(): Int? = primary?.tryParseToColor()
    fun get_primaryText(): Int? = primaryText?.tryParseToColor()
    fun get_accent(): Int? = accent?.tryParseToColor()
    fun get_accentText(): Int? = accentText?.tryParseToColor()
    fun get_windowBackground(): Int? = windowBackground?.tryParseToColor()
    fun get_windowBackgroundText(): Int? = windowBackgroundText?.tryParseToColor()
    fun get_cellBackground(): Int? = cellBackground?.tryParseToColor()
    fun get_cellBackgroundText(): Int? = cellBackgroundText?.tryParseToColor()
    fun get_pvrColor(): Int? = recordingColor?.tryParseToColor()
    fun get_pvrColorText(): Int? = recordingText?.tryParseToColor()
    fun get_currentSelection(): Int? = currentSelection?.tryParseToColor()
}
