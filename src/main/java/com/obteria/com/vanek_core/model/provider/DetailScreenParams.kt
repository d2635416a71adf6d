package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Alpha mask images of the TV detail screens. All optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class DetailScreenParams(
    val alphaMaskHeader: String? = null,
    val alphaMaskStil: String? = null,
    val alphaMaskText: String? = null
)
