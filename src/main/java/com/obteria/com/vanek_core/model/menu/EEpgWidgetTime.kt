package com.obteria.com.vanek_core.model.menu

/**
 * Which programme an EPG widget shows; Time means the widget's own time of day.
 */
enum class EEpgWidgetTime(val value: Int) {
    Now(0),
    Next(1),
    Previous(2),
    Time(3),
    Unknown(4);

    companion object {
        /**
         * A number no entry has gives Unknown.
         */
        fun from(value: Int): EEpgWidgetTime = values().find { it.value == value } ?: Unknown
    }
}
