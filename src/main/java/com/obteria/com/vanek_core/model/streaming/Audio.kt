/*
 * Holds one audio track's metadata plus the playing and selected flags required by AssetSelection.
 */
package com.obteria.com.vanek_core.model.streaming

data class Audio(
        override val id: Int,

        override var isPlayingIndex: Boolean,

        override var isSelectedIndex: Boolean,

        var description: String = "",

        var language: String = "",

        var codec: String = "",

        var bitrate: String = "",

        var channelCount: String = "",


        ) : AssetSelection {

    /**
     * Uppercases with the device's default locale, so the shown label can differ between locales.
     */
    override fun toString(): String = language.uppercase(java.util.Locale.getDefault())
}
