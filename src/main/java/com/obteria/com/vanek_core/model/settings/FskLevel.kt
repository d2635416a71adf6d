package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * One selectable age limit (GET settings/parental-control/fsk-levels); selected marks the one in
 * force. Setting the level with id -1 turns parental control off.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class FskLevel(
    val id: Int,
    val name: String?,
    val description: String?,
    val selected: Boolean = false
)
