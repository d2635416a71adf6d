package com.obteria.com.vanek_core.model.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording

/**
 * Hits of a search (GET actions/search/{value}). In these program entries "ch" holds the channel
 * id, not its system name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class SearchResult(
    val programEntries: List<ProgramEntry>? = null,
    val recordings: List<Recording>? = null
)
