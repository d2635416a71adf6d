package com.obteria.com.vanek_core.model.program

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.util.Date

/**
 * A provider message (GET messages/all). A missing confirmed means the provider does not track
 * confirmation for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Message(
    val id: Int? = null,
    val title: String? = null,
    val text: String? = null,
    val confirmed: Boolean? = null,
    val visibleFrom: Date? = null,
    val backgroundImage: String? = null
)
