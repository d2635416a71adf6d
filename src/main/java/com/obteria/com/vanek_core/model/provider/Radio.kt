/*
 * Holds radio display settings that Jackson reads while skipping unknown JSON keys; every property
 * has a default value.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Radio(
        val hideProgram: Boolean? = false,
        val screenSaverTimeout: Int = 10,
        val selectorAlphamask: String? = "",
        val invertedChannelLogos: Boolean? = true
)
