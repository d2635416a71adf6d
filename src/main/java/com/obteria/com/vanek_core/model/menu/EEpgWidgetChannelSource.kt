package com.obteria.com.vanek_core.model.menu

/**
 * Channel list an EPG widget draws from: Active follows what is playing, Radio the radio list.
 */
enum class EEpgWidgetChannelSource(val value: Int) {
    Active(0),
    Radio(1);

    companion object {
        fun from(value: Int): EEpgWidgetChannelSource? = values().find { it.value == value }
    }
}
