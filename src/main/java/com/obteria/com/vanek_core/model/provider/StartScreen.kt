/*
 * Holds start screen layout and widget timing that Jackson reads while ignoring unknown JSON keys;
 * every field is nullable and defaults to null, so keys missing from the JSON leave null.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class StartScreen(
        val logo: String? = null,
        val logoWidth: Int? = null,
        val logoAlignment: String? = null,
        val backgroundImage: String? = null,
        val resumeCurrentStream: Boolean? = null,
        val seperatorHeight: Int? = null,
        val widgetGroupChangeTimeout: Int? = null,
        val widgetScrollAnimationTime: Int? = null
)
