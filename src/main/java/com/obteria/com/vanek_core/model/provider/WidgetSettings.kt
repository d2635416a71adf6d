package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON fields are ignored, and null fields are still written out. The derived border is
 * thickness times 0.75, truncated: the default 8 or a null gives 6, and 5 gives 3.75, so 3.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class WidgetSettings(
    // thickness of the selection border
    private val selectionBorderThickness: Int? = 8,

    // animation type to use
    val animationType: Int = 0,

    // animation fade in duration
    val fadeInDuration: Int? = null,

    // animation fade out duration
    val fadeOutDuration: Int? = null,

    // alpha mask for the header
    val headerAlphamask: String? = null,

    // alpha mask for the footer
    val footerAlphamask: String? = null,

    // fade in
    val fadeIn: Int? = null,

    // fade out
    val fadeOut: Int? = null,

    // change animation duration
    val animationOffsetDuration: Int? = null,

    // change animation offset
    val animationOffset: Int? = null,

    // standard animation start location
    val startLocationOffset: Int? = null,

    val hideBottomAlphamask: Boolean = false,
    val invertedChannelLogos: Boolean? = true
) {
    // border thickness scaled by 1.5 and halved, truncated to whole pixels
    val _selectionBorderThickness = ((selectionBorderThickness ?: 8) * 1.5f / 2).toInt()
}
