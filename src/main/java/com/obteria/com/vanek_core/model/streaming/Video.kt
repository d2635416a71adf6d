package com.obteria.com.vanek_core.model.streaming

/**
 * A video profile. The entry with id -1 is the automatic one, where the player picks the profile
 * by bandwidth.
 */
data class Video(
    override val id: Int,

    override var isPlayingIndex: Boolean,

    override var isSelectedIndex: Boolean,

    var codec: String = "",

    var bitrate: String = "",

    var height: String = "",

    var width: String = ""
) : AssetSelection {

    fun isAutoProfile(): Boolean = id == -1

    /**
     * Label of the profile: "Auto", else the height as "720p", else the bitrate.
     */
    val description: String
        get() = when {
            isAutoProfile() -> "Auto"
            height.isNotEmpty() -> "${height}p"
            else -> bitrate
        }
}
