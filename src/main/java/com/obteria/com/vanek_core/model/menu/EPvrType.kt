package com.obteria.com.vanek_core.model.menu

/**
 * Recordings a PVR widget lists; value is sent as pvrType to recordings/widget-data.
 */
enum class EPvrType(val value: Int) {
    Single(0),
    Series(1),
    Combined(2);

    companion object {
        fun from(value: Int): EPvrType? = values().find { it.value == value }
    }
}
