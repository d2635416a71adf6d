package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonValue

/**
 * The three PINs of a contract. In JSON a PinType is its code.
 */
enum class PinType(@get:JsonValue val code: Int) {
    Pin(0),
    Adult(1),
    Parental(2)
}
