package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * JSON body of a failed request, read by Resource.error when the body is application/json. Every
 * field may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ServiceError(
    val title: String? = null,
    val message: String? = null,
    val code: Int? = null
)
