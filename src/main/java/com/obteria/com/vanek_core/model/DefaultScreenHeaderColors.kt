/*
 * Carries the three header text colours as strings with defaults and converts each one once, at
 * construction, through parseToColor into an underscore-prefixed property.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The JSON annotations and data-class behaviour work as in CoverFlowCoverColors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class DefaultScreenHeaderColors(
    private val clockTimeForeColor: String = "0xFFFFFFFF",
    private val clockDataForeColor: String = "0xFFFFFFFF",
    private val pagetitleForeColor: String = "0xFFFFFFFF"
) {
    val _clockTimeForeColor = parseToColor(clockTimeForeColor)

    val _clockDataForeColor = parseToColor(clockDataForeColor)

    val _pagetitleForeColor = parseToColor(pagetitleForeColor)
}
