/*
 * Jackson-mapped widget action holding menu and channel ids and an image reference. Its private
 * raw type code is mapped once to ActionType at construction, and is null when absent.
 */
package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
open class WidgetActionType(
	@JsonProperty("type") private val actionType: Int?,
	@JsonProperty("menuId") val menuId: Int?,
	@JsonProperty("channelId") val channelId: Int?,
	@JsonProperty("notAvailableImage") val notAvailableImage: String?
) {


    val type: ActionType? = actionType?.let{ ActionType.from(it)}
}
