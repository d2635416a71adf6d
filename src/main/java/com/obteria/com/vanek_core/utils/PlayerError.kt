/*
 * Wraps a possibly null Throwable to send through the player's error subject.
 */
package com.obteria.com.vanek_core.utils

data class PlayerError(val t: Throwable?)
