package com.obteria.com.vanek_core.model.menu

/**
 * PIN that guards a menu item or widget, named by its "protected" value.
 */
enum class ProtectionType {
    Pin,
    Parental,
    Adult;

    companion object {
        /**
         * Matches the name ignoring case; any other value, the empty string included, gives null.
         */
        fun from(value: String): ProtectionType? = values().find { it.name.equals(value, ignoreCase = true) }
    }
}
