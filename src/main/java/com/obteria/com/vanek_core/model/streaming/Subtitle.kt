package com.obteria.com.vanek_core.model.streaming

data class Subtitle(
    override val id: Int,

    override var isPlayingIndex: Boolean,

    override var isSelectedIndex: Boolean,

    var description: String = "",

    var language: String = "",

    var codec: String = "",

    var type: String = "",

    var audioPurposeValue: String = ""
) : AssetSelection {

    /**
     * The label: the description, or the upper-cased language when there is none.
     */
    override fun toString(): String = description.ifEmpty { language.uppercase() }
}
