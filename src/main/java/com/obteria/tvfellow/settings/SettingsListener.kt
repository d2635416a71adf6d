package com.obteria.tvfellow.settings

/**
 * Callback for a switch change, identified by an integer tag and carrying its new on/off value.
 */
interface SettingsListener {
    fun onSwitchChanged(tagID: Int, value: Boolean)
}
