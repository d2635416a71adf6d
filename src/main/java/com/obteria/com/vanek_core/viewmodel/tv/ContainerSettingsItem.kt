package com.obteria.com.vanek_core.viewmodel.tv

/**
 * A settings entry that opens a list of entries; adding one makes this its parent.
 */
open class ContainerSettingsItem : SettingsItem() {
    val subitems: MutableList<SettingsItem> = mutableListOf()

    fun addSubitem(item: SettingsItem) {
        item.parent = this
        subitems.add(item)
    }
}

/**
 * The root or a plain container: entering it focuses its first entry.
 */
class SubitemContainerSettingsItem : ContainerSettingsItem()

/**
 * A container whose entries are values to choose from: entering it focuses the selected one.
 */
class SelectableContainerSettingsItem : ContainerSettingsItem()
