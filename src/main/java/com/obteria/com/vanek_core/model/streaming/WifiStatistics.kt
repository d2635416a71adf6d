package com.obteria.com.vanek_core.model.streaming

/**
 * Signal strength (dBm) and link speed (Mbit/s) of the Wi-Fi connection while streaming.
 */
data class WifiStatistics(
    val rssi: Int,
    val linkSpeed: Int
)
