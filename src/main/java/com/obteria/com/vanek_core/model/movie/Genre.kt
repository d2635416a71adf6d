/*
 * Movie genre whose id Movie.genres lists as a string; unknown JSON keys are skipped.
 */
package com.obteria.com.vanek_core.model.movie

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Genre(
    val id: Int,
    val name: String
)
