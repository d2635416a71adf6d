/*
 * Turns a string of digit flags into per-right, per-device permissions once, in the constructor,
 * and the four check methods only look them up. Any flag that is missing or not a digit becomes
 * false, so a short or malformed string simply grants nothing.
 */
package com.obteria.com.vanek_core.model.rights

import com.obteria.com.vanek_core.utils.toBooelan

import java.io.Serializable

class EmissionRights(binaryString: String) : Serializable {

    /**
     * Filled only in init; afterwards the map is only read, so answers never change for an
     * instance.
     */
    private val emissionRights = mutableMapOf<RightsType, Map<DeviceType, Boolean>>()

    init {
        // Each rights type reads three device flags counted back from the end of the string
        with(binaryString) {
            // With a 16-character string lastIndex is 15, so Live reads indices 0 to 2; the
            // characters at lastIndex-12, -8, -4 and lastIndex itself are never read.
            emissionRights[RightsType.Live] =  mapOf(
                Pair(DeviceType.Firstscreen, getOrNull(lastIndex - 15)?.digitToIntOrNull()?.toBooelan()  ?: false),
                Pair(DeviceType.MobileOtt, getOrNull(lastIndex - 14)?.digitToIntOrNull()?.toBooelan()  ?: false),
                Pair(DeviceType.MobileInhome, getOrNull(lastIndex - 13)?.digitToIntOrNull()?.toBooelan()  ?: false))

            // In the same 16-character example, Replay reads indices 4 to 6, InstantRestart 8 to
            // 10 and Npvr 12 to 14.
            emissionRights[RightsType.Replay] = mapOf(
                Pair(DeviceType.Firstscreen, getOrNull(lastIndex - 11)?.digitToIntOrNull()?.toBooelan() ?: false),
                Pair(DeviceType.MobileOtt, getOrNull(lastIndex - 10)?.digitToIntOrNull()?.toBooelan() ?: false),
                Pair(DeviceType.MobileInhome, getOrNull(lastIndex - 9)?.digitToIntOrNull()?.toBooelan() ?: false))

            emissionRights[RightsType.InstantRestart] = mapOf(
                Pair(DeviceType.Firstscreen, getOrNull(lastIndex - 7)?.digitToIntOrNull()?.toBooelan() ?: false),
                Pair(DeviceType.MobileOtt, getOrNull(lastIndex - 6)?.digitToIntOrNull()?.toBooelan() ?: false),
                Pair(DeviceType.MobileInhome, getOrNull(lastIndex - 5)?.digitToIntOrNull()?.toBooelan() ?: false))

            emissionRights[RightsType.Npvr] = mapOf(
                Pair(DeviceType.Firstscreen, getOrNull(lastIndex - 3)?.digitToIntOrNull()?.toBooelan()?: false),
                Pair(DeviceType.MobileOtt, getOrNull(lastIndex - 2)?.digitToIntOrNull()?.toBooelan()?: false),
                Pair(DeviceType.MobileInhome, getOrNull(lastIndex - 1)?.digitToIntOrNull()?.toBooelan()?: false))
        }
    }

    /**
     * Each check returns false if either the right or the device is absent from the map.
     */
    fun checkLive(deviceType: DeviceType): Boolean =
        emissionRights[RightsType.Live]?.get(deviceType) ?: false

    fun checkReplay(deviceType: DeviceType): Boolean =
        emissionRights[RightsType.Replay]?.get(deviceType) ?: false

    fun checkInstantRestart(deviceType: DeviceType): Boolean =
        emissionRights[RightsType.InstantRestart]?.get(deviceType) ?: false

    fun checkNpvr(deviceType: DeviceType): Boolean =
        emissionRights[RightsType.Npvr]?.get(deviceType) ?: false
}
