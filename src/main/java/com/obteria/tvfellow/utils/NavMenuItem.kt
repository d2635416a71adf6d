package com.obteria.tvfellow.utils

/**
 * One item of the bottom navigation. The type's itemId is the menu item id, so a badge or a
 * selection can be found by type.
 */
class NavMenuItem(val type: NavMenuType, val title: String, val iconRes: Int) {

    enum class NavMenuType(val itemId: Int) {
        EPG(1), MATRIX(2), SEARCH(3), PVR(4), SETTINGS(5)
    }
}
