/*
 * Jackson-mapped widget description whose raw integer and string fields stay private. They are
 * mapped once, at construction, into typed enums, a protection flag and a DateTime. Each enum and
 * the time are null when their raw field is null, and the enum conversions go through the from
 * methods of their types.
 */
package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
open class Widget(
	@JsonProperty("type") private val widgetType: Int? = null,
	@JsonProperty("animation") val animation: Int? = null,
	@JsonProperty("action") val action: WidgetActionType? = null,
	@JsonProperty("imageRefreshInterval") val imageRefreshInterval: Int? = null,
	@JsonProperty("channelCycleInterval") val channelCycleInterval: Int? = null,
	@JsonProperty("timeType") private val timeTypeProxy: Int? = null,
	@JsonProperty("time") private val timeProxy: String? = null,
	@JsonProperty("timeDifference") private val timeDifference: Int? = null,
	@JsonProperty("channelType") private val channelTypeProxy: Int? = null,
	@JsonProperty("channelSource") private val channelSourceProxy: Int? = null,
	@JsonProperty("pvrType") private val pvrTypeProxy: Int? = null,
	@JsonProperty("caption") val caption: String? = null,
	@JsonProperty("images") val images: List<String>? = null,
	@JsonProperty("channelId") val channelId: Int? = null,
    @JsonProperty("protected") private val protectedValue: String? = null,
	@JsonProperty("parentalLevel") val parentalLevel: Int? = null,
	@JsonProperty("image") val image: String? = null,
    @JsonProperty("newDataImage") val newDataImage: String? = null
) {


    val timeType: EEpgWidgetTime? = timeTypeProxy?.let { EEpgWidgetTime.from(it)}

    val type: EWidgetType? = widgetType?.let{ EWidgetType.from(it)}

    val channelType: EEpgWidgetChannelType? = channelTypeProxy?.let { EEpgWidgetChannelType.from(it) }

    val channelSource: EEpgWidgetChannelSource? = channelSourceProxy?.let{ EEpgWidgetChannelSource.from(it) }

	/**
	 * Parses the HH:mm:ss text and copies its hour, minute and second onto the current local
	 * date-time, then shifts it by timeDifference days. For example, "20:15:00" with
	 * timeDifference 1, built at 10:00, gives 20:15:00 on the next day. Milliseconds come from
	 * now, and the date is fixed when the object is built.
	 */
	val time: DateTime? = this.timeProxy?.let {
                val time = DateTime.parse(it, DateTimeFormat.forPattern("HH:mm:ss"))
                DateTime.now()
	    		.withHourOfDay(time.hourOfDay)
	    		.withMinuteOfHour(time.minuteOfHour)
	    		.withSecondOfMinute(time.secondOfMinute).plusDays(timeDifference ?: 0)
        }

    val pvrType: EPvrType? = pvrTypeProxy?.let{ EPvrType.from(it)}

    val protectionType: ProtectionType? =
        if(protectedValue != null) ProtectionType.from(protectedValue) else null

    /**
     * True only for a non-null, non-empty raw value. The protectionType above is derived from the
     * same string.
     */
    val isProtected: Boolean = protectedValue?.isNotEmpty() == true




}
