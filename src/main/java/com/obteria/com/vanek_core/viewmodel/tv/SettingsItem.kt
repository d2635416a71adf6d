/*
 * Holds the display state shared by settings entries: texts, a Compose focus flag and an optional
 * containing item.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

open class SettingsItem {
    var parent: ContainerSettingsItem? = null
    var text = ""
    var savedFocus: MutableState<Boolean> = mutableStateOf(false)
    var descriptionTitle = ""
    var description = ""
    var subtext = ""
}
