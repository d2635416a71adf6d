/*
 * Holds screen list styling that Jackson reads while ignoring unknown keys; the defaults are
 * non-inverted logos and a fixed selector mask image.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Screen(
        val invertedChannelLogos: Boolean? = false,
        val alphamaskListSelector: String? = "alphamaske_fokus.png"
)
