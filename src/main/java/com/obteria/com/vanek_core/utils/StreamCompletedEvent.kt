/*
 * Two stream event kinds; the shown code gives them no behaviour.
 */
package com.obteria.com.vanek_core.utils

enum class StreamCompletedEvent {
    PLAYER_HAS_STREAM_COMPLETED_EVENT,
    INJECT_NEXT_EPG_EVENT
}
