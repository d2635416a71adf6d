/*
 * Room entity holding a user's name, password and domain, keyed by name.
 */
package com.obteria.com.vanek_core.model.user

import androidx.room.Entity

@Entity(primaryKeys = ["name"])
data class User (
        val name: String,
        val password: String,
        val domain: String
)
