package com.obteria.com.vanek_core.model.login

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Answer of both logins: the HTTP Basic credentials for later requests. Stored as JSON in the
 * preferences for the direct login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class UserCredentials(
    val username: String,
    val password: String
)
