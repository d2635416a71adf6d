package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Start-up behaviour of the TV app. The raw "entryPoint" number is mapped once; a missing or
 * unknown one gives Menu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Common(
    @JsonProperty("entryPoint") private val entryPointValue: Int? = null,
    val startUpChannelId: Int = 0,
    val directNumberInputMask: String? = null
) {
    val entryPoint: StartUpEntryPoint =
        StartUpEntryPoint.values().find { it.value == entryPointValue } ?: StartUpEntryPoint.Menu
}
