package com.obteria.com.vanek_core.model.user

/**
 * Generated equality, hashCode and toString cover all three fields.
 */
data class User (
        val name: String,
        val password: String,
        val domain: String
)
