/*
 * Two values naming the kind of content a cover flow shows: SEARCH or RECORDING.
 */
package com.obteria.tvfellow.coverflow

enum class CoverFlowDisplayType {
    SEARCH,
    RECORDING
}
