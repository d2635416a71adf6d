/*
 * Lists device kinds; from() matches a name case-insensitively and returns null for unknown names.
 */
package com.obteria.com.vanek_core.model.rights

enum class DeviceType(val value: Int) {
    Firstscreen(0),
    MobileOtt(1),
    MobileInhome(2);

    companion object {
        fun from(deviceType: String): DeviceType? =  values().find {
            it.name.contentEquals(deviceType, true)
        }
    }
}
