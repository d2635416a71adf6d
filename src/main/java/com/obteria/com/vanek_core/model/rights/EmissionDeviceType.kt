/*
 * Holds a device type string from JSON together with its parsed enum value.
 */
package com.obteria.com.vanek_core.model.rights

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class EmissionDeviceType(val type: String): Serializable {
    /**
     * Computed once at construction; it sits outside the primary constructor, so equals, hashCode
     * and toString ignore it.
     */
    var deviceType = DeviceType.from(type)
}
