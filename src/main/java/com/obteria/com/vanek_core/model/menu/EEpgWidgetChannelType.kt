package com.obteria.com.vanek_core.model.menu

/**
 * How an EPG widget picks its channel: a fixed one, the playing one, or a random one among the
 * first 10, 15, 20 or all channels.
 */
enum class EEpgWidgetChannelType(val value: Int) {
    FirstChannel(0),
    CurrentChannel(1),
    SpecificChannel(2),
    RandomTop10Channels(3),
    RandomTop15Channels(4),
    RandomTop20Channels(5),
    RandomChannel(6);

    companion object {
        fun from(value: Int): EEpgWidgetChannelType? = values().find { it.value == value }
    }
}
