package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Colour set of the message detail view. It carries no colours of its own yet, so any keys sent
 * for it are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class MessageViewColors
