package com.obteria.com.vanek_core.model.streaming

/**
 * A video, audio or subtitle track offered by the player. id is the player's track index, -1 for
 * the "none"/automatic entry.
 */
interface AssetSelection {
    val id: Int
    var isPlayingIndex: Boolean
    var isSelectedIndex: Boolean
}
