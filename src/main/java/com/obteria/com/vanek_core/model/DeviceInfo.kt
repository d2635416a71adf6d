/*
 * Immutable record of device and app identity strings, all six of them required.
 */
package com.obteria.com.vanek_core.model

data class DeviceInfo(
    val vendor: String,
    val identifier: String,
    val osVersion: String,
    val appVersion: String,
    val model: String,
    val system: String
)
