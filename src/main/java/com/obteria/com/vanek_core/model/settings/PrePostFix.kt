package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Recording buffers before (prefix) and after (postfix) a programme, with the range each may take
 * (GET settings/recording).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class PrePostFix(
    val prefix: Int = 0,
    val postfix: Int = 0,
    val prefixLower: Int = 0,
    val prefixUpper: Int = 0,
    val postfixLower: Int = 0,
    val postfixUpper: Int = 0
)
