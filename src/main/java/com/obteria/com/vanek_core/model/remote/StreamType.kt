package com.obteria.com.vanek_core.model.remote

/**
 * Kind of TV stream a device plays.
 */
enum class StreamType {
    None,
    Live,
    InstantRestart,
    Replay
}
