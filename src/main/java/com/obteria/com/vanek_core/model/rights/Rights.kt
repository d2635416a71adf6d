/*
 * Holds the account's feature permissions and replay activation from JSON, with helpers that turn
 * the replay state into display text.
 */
package com.obteria.com.vanek_core.model.rights

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Rights(

    @JsonProperty("replayActivation")
    val replayActivation: ReplayActivation = ReplayActivation.UNUSED,

    @JsonProperty("replayActivationChanged")
    val replayActivationChanged: Date?,
    val pvr: Boolean? = false,
    val radio: Boolean? = false,
    val tvGuide: Boolean? = false,
    val search: Boolean? = false

) {
    /**
     * Builds a new formatter on each call; the result starts with a space, then day.month.year and
     * a 24-hour time, or is an empty string when no change date is known.
     */
    fun getReplayActivationChangeDateText(): String =
        if (replayActivationChanged != null)
            (SimpleDateFormat(" dd.MM.yyyy, HH:mm", Locale.GERMANY).format(this.replayActivationChanged))
        else
            ""

    val replayActivationStringRes: Int get() =
        when (this.replayActivation) {
            ReplayActivation.NOT_SET -> R.string.setting_replay_activation_useraction_pending
            ReplayActivation.ACTIVATED -> R.string.replay_active
            ReplayActivation.DEACTIVATED -> R.string.replay_deactive
            else -> {
                // Covers UNUSED, the default, and any other value, which are all shown as active.
                R.string.replay_active
            }
        }
}
