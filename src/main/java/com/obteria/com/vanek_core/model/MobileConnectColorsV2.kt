/*
 * Holds the color settings as hex strings that Jackson reads and writes, with a default for each
 * one, and turns every string into a color value once, when an instance is built. The underscore
 * properties hold the parsed results, while the string properties stay as given so the settings
 * serialize in the same form.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped instead of failing the read, and every property is written out
 * even when it equals its default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MobileConnectColorsV2(
    val listForeColor: String = "0xFFE1E1E1",
    val listSelectedBackColor: String = "0xFF009FE3",
    val contentBackColor: String = "0x99000000",
    val descriptionForeColor: String = "0xFFE6E6E6",
    val descriptionBackColor: String = "0xBF000000",
    val listDisabledForeColor: String = "0xFFFFFFFF",
    val listItemSeparatorColor: String = "0xFFE1E1E1",

    val statusOnlineIconColor: String = "0xFF008000",
    val statusOfflineIconColor: String = "0xFFE1E1E1",
    val menuBarForeColor: String = "0xFFFFFFFF",
    val menuBarBackColor: String = "0xCC282828",
    val menuBarCursorColor: String = "0xFF009FE3",
    val menuBarSeparatorColor: String = "0xFF808080"
) {
    // Color values parsed once from the strings above
    val _listForeColor = listForeColor.parseToColor()
    /**
     * Each parse runs in the initializer, so it repeats for every instance, including each copy()
     * result.
     */
    val _listSelectedBackColor = listSelectedBackColor.parseToColor()
    val _contentBackColor = contentBackColor.parseToColor()
    val _descriptionForeColor = descriptionForeColor.parseToColor()
    val _descriptionBackColor = descriptionBackColor.parseToColor()
    val _listItemSeparatorColor = listItemSeparatorColor.parseToColor()
    val _statusOnlineIconColor = statusOnlineIconColor.parseToColor()
    val _statusOfflineIconColor = statusOfflineIconColor.parseToColor()
    val _menuBarForeColor = menuBarForeColor.parseToColor()
    val _menuBarBackColor = menuBarBackColor.parseToColor()
    val _menuBarCursorColor = menuBarCursorColor.parseToColor()
    val _menuBarSeparatorColor = menuBarSeparatorColor.parseToColor()
    val _listDisabledForeColor = listDisabledForeColor.parseToColor()
}
