package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Alpha mask images and timing of the TV channel panel, timeline and zapper. All optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Panel(
    val panelMask: String? = null,
    val panelFocusMask: String? = null,
    val timelineLeftMask: String? = null,
    val timelineRightMask: String? = null,
    val zapperMask: String? = null,
    val timelineSeperated: Boolean? = null,
    val zapperCloseTimeout: Int? = null
)
