/*
 * Bundles the cover flow parameters, its colors and its display type into one immutable value.
 */
package com.obteria.tvfellow.coverflow

import com.obteria.com.vanek_core.model.provider.Coverflow

data class CoverflowSettings(
    val coverFlowParams: Coverflow,
    val colors: CoverViewHolderColors,
    val displayType: CoverFlowDisplayType
)
