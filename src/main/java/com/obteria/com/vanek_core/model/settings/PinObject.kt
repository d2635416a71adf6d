package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Body of POST settings/parental-control. Only the PINs to change are set; null ones are left
 * out, so the server keeps them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class PinObject(
    val pin: String? = null,
    val parentalPin: String? = null,
    val adultPin: String? = null
)
