/*
 * Holds the colour settings for cover-flow covers as strings, each with a default used when no
 * value is given, and converts each one through parseToColor into a matching public
 * underscore-prefixed property. Callers read only the converted values, because the raw strings
 * stay private.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are ignored when reading, and JsonInclude.ALWAYS keeps properties in the
 * output even when they are null. As a data class, its equals, hashCode and copy use only the
 * fourteen private strings, and the derived values follow from those strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class CoverFlowCoverColors(
    private val backgroundColor: String = "0xFF282828",
    private val foregroundColor: String = "0xFFFFFFFF",
    private val ratingStateBackColor: String = "0xB2282828",
    private val ratingStateForeColor: String = "0xFFFFFFFF",
    private val lockedForeColor: String = "0xFFFFFFFF",
    private val expireDateForeColor: String = "0xFFFFFFFF",
    private val headerBackColor: String = "0xFF282828",
    private val footerBackColor: String = "0xFF282828",
    private val iconBackColor: String = "0x19FFFFFF",
    private val iconForeColor: String = "0xFF009FE3",
    private val progressbarBackColor: String = "0xCC282828",
    private val progressbarProgressBackColor: String = "0xFF990000",
    private val unavailableBackgroundColor: String = "0xFF808080",
    private val unavailableForegroundColor: String = "0xFFA9A9A9"
) {
    /**
     * Each derived value is computed once, in the constructor, so if parseToColor throws for any
     * string, building the object fails.
     */
    val _backgroundColor = parseToColor(backgroundColor)

    val _foregroundColor = parseToColor(foregroundColor)

    val _ratingStateBackColor = parseToColor(ratingStateBackColor)

    val _ratingStateForeColor = parseToColor(ratingStateForeColor)

    val _lockedForeColor = parseToColor(lockedForeColor)

    val _expireDateForeColor = parseToColor(expireDateForeColor)

    val _headerBackColor = parseToColor(headerBackColor)

    val _footerBackColor = parseToColor(footerBackColor)

    val _iconBackColor = parseToColor(iconBackColor)

    val _iconForeColor = parseToColor(iconForeColor)

    val _progressbarBackColor = parseToColor(progressbarBackColor)

    /**
     * copy() with a changed string runs these initializers again in the new instance, so its
     * derived values match its strings.
     */
    val _progressbarProgressBackColor = parseToColor(progressbarProgressBackColor)

    val _unavailableBackgroundColor = parseToColor(unavailableBackgroundColor)

    val _unavailableForegroundColor = parseToColor(unavailableForegroundColor)
}
