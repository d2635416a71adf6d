package com.obteria.com.vanek_core.model.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Parental control settings (GET settings/parental-control). fsk is the age limit in force, -1
 * when none; the durations are minutes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ParentalControlObject(
    val active: Boolean = false,
    val fsk: Int = -1,
    val pin: String? = null,
    val parentalPin: String? = null,
    val adultPin: String? = null,
    val maxUnlockTries: Int? = null,
    val pinLockedDur: Int? = null,
    val pinResetDur: Int? = null,
    val hideAdultPin: Boolean = false,
    val menuPINProtection: MenuPinProtection? = null
) {
    /**
     * PIN asked before protected menus; a null type leaves the choice to the caller.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    data class MenuPinProtection(
        val type: PinType? = null
    )
}
