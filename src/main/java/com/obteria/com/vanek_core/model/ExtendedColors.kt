package com.obteria.com.vanek_core.model

import android.graphics.Color
import kotlin.text.contains
import kotlin.text.replace
import timber.log.Timber

/**
 * Empty input yields 0. Input without "0x" gets "#" prefixed. Unparseable input throws.
 */
fun String.parseToColor(): Int {
    if (isEmpty()) return 0
    val newColorString = if (contains("0x"))
        this.replace("0x", "#", true)
    else "#$this"
    return Color.parseColor(newColorString)
}

/**
 * Failures are logged and yield null instead of throwing.
 */
internal fun String.tryParseToColor(): Int? {
    val newColorString = if (contains("0x"))
        this.replace("0x", "#", true)
    else "#$this"
    kotlin.runCatching {
        return Color.parseColor(newColorString)
    }.onFailure {
        Timber.e("Caught an Error: $it")
    }
    return null
}
