package com.obteria.com.vanek_core.viewmodel.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * A settings entry that performs actionType with value (SettingsViewModel.performAction).
 */
open class ValueActionSettingsItem : SettingsItem() {
    var actionType: SETTINGS_ACTION_TYPE = SETTINGS_ACTION_TYPE.NONE
    var value: Int = 0
}

/**
 * One choice of a SelectableContainerSettingsItem; selected is Compose state.
 */
class SelectableValueActionSettingsItem : ValueActionSettingsItem() {
    val selected: MutableState<Boolean> = mutableStateOf(false)
}

/**
 * An entry that leads to another screen (the PIN dialogs), named by actionType.
 */
class NavigationActionSettingsItem : ValueActionSettingsItem()
