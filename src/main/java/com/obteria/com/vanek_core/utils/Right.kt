/*
 * Three access levels; the shown code gives them no behaviour.
 */
package com.obteria.com.vanek_core.utils

enum class Right {
    ALLOWED, ONLY_SD, NOT_ALLOWED
}
