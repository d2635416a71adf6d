package com.obteria.com.vanek_core.model.streaming

/**
 * Streaming quality chosen for mobile networks; value is what the preferences store.
 */
enum class StreamingSettingQuality(val value: Int) {
    HIGH(0),
    MEDIUM(1),
    LOW(2)
}
