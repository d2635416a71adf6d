/*
 * Carries a token string together with its vendor and device strings.
 */
package com.obteria.com.vanek_core.model

data class ObteriaToken(val token: String, val vendor: String, val device: String)
