package com.obteria.com.vanek_core.model.remote

import androidx.mediarouter.media.MediaRouter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A device of the contract (GET remote/devices) or a Chromecast found on the local network; only
 * a Chromecast carries a media route. type holds a DeviceType.type value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RemoteDevice(
    val serial: String,
    val name: String? = null,
    val type: Int = DeviceType.Mobile.type,
    val currentDevice: Boolean? = null,
    val deleteable: Boolean? = null,
    val remoteAllowed: Boolean = false,
    @get:JsonIgnore
    val route: MediaRouter.RouteInfo? = null
) {
    @get:JsonIgnore
    val isSTB: Boolean
        get() = type == DeviceType.STB.type

    @get:JsonIgnore
    val isChromecast: Boolean
        get() = type == DeviceType.Chromecast.type

    /**
     * Name of the DeviceType, or null for an unknown type number.
     */
    @get:JsonIgnore
    val deviceTypeName: String?
        get() = DeviceType.values().find { it.type == type }?.name

    enum class DeviceType(val type: Int) {
        STB(0),
        Chromecast(1),
        Mobile(2)
    }
}
