package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Action of a menu item. Like WidgetActionType, the raw "type" number is kept and mapped to an
 * ActionType once; the other fields are the targets an action may name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ItemAction(
    @JsonProperty("menuId") val menuId: Int?,
    @JsonProperty("channelId") val channelId: Int?,
    @JsonProperty("eventId") val eventId: String?,
    @JsonProperty("url") val url: String?,
    @JsonProperty("packageName") val packageName: String?,
    @JsonProperty("image") val image: String?,
    @JsonProperty("focusedImage") val focusedImage: String?,
    @JsonProperty("notAvailableImage") val notAvailableImage: String?,
    @JsonProperty("type") private val actionType: Int?
) : Serializable {

    /**
     * Null when "type" is absent or names no ActionType.
     */
    val type: ActionType? = actionType?.let { ActionType.from(it) }
}
