/*
 * Binds a JSON token payload whose expiry arrives under the "exp" key.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RemoteToken (val id: String?,
                        @param:JsonProperty("exp")
                        val expireDate: Date,
                        val image: String)
