/*
 * Jackson-mapped menu node that can nest child items through subitems, forming a tree. The raw
 * protected string is kept private and is turned into a protection type and a boolean flag once,
 * at construction.
 */
package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MenuItem(
	@JsonProperty("id") val id: Int?,
	@JsonProperty("action") val action: ItemAction?,
	@JsonProperty("subitems") val subItems: List<MenuItem>?,
	@JsonProperty("name") val name: String = "",
	@JsonProperty("widgetGroupId") val widgetGroupId: Int?,
	@JsonProperty("protected") private val `protected`: String?,
	@JsonProperty("parentalLevel") val parentalLevel: Int?
) : Serializable {
    val protectionType: ProtectionType? =
        if(`protected` != null) ProtectionType.from(`protected`) else null

    /**
     * True only when the raw value is non-null and has at least one character; a null value gives
     * false rather than null.
     */
    val isProtected: Boolean = `protected`?.isNotEmpty() == true

	/**
     * Widgets associated with this menu item.
     *
     * See [WidgetBundle] for widget specification.
	 */
	var widgetGroup : List<WidgetBundle>? = null
		private set
}
