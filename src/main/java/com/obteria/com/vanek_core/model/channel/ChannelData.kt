/*
 * Models a channel read from JSON by Jackson, with an optional sub channel whose timeshift and
 * live pause are used as a fallback. The timeshift length comes from tsDuration, capped by the
 * time elapsed since tsStartDate, and is recomputed from the clock on every read. The "including
 * fallback" values take the larger of this channel and its sub channel, but they are fixed once
 * during construction. ChannelList takes the tv and radio arrays, tags each channel with its Type
 * and collects them, and the init block links each sub channel back to its parent.
 */
package com.obteria.com.vanek_core.model.channel

import androidx.core.graphics.ColorUtils
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.utils.encodeUrl
import com.obteria.com.vanek_core.utils.toDateTime
import org.joda.time.DateTime
import java.io.Serializable
import java.util.Date

/**
 * Unknown JSON keys are dropped, and the JsonProperty names map the short wire keys onto the
 * longer Kotlin names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ChannelData constructor(
    val id: Int,
    val ogcn: String,
    @JsonProperty("sysName")
    val systemName: String? = null,
    @JsonProperty("dispName")
    val displayName: String? = null,
    val adult: Boolean,
    val streaming: Boolean,
    var networkStreaming: Boolean,
    val pvrStreaming: Boolean,
    var pvr: Boolean,
    var seriesPvr: Boolean,
    var recordTs: Boolean,
    @JsonProperty("ts")
    val tsDuration: Int,
    val logo: String? = null,
    @JsonProperty("invLogo")
    val logoInverted: String? = null,
    @JsonProperty("tv")
    val isTV: Boolean,
    @JsonProperty("hd")
    val isHD: Boolean?,
    @JsonProperty("tsStart")
    val tsStartDate: Date? = null,
    @JsonProperty("active")
    val isActive: Boolean?,
    var number: String? = null,
    @JsonProperty("pRat")
    val parentalRating: Int? = -1,
    val forwardWinding: Boolean = false,
    val backwardWinding: Boolean = false,
    val pvrForwardWinding: Boolean = false,
    val pvrBackwardWinding: Boolean = false,
    val instantRestart: Boolean? = null,
    val pauseSeekForward: Boolean = false,
    val pauseSeekReverse: Boolean = false,
    val livePauseDuration: Long? = null,
    val subChannel: ChannelData? = null,
) : Serializable {
    /**
     * Each value is written in JSON as a numeric string, from "0" to "2".
     */
    enum class Type {
        @JsonProperty("0")
        None,
        @JsonProperty("1")
        Tv,
        @JsonProperty("2")
        Radio,
    }

    var internalId: Int? = null

    var isSDThoughIsSownAsHD: Boolean = false

    // Seconds of timeshift; limited by the time passed since tsStartDate when it is set
    var timeshiftDuration: Int = 0
        get() = if (tsStartDate == null) {
            // When no start date is set, the whole tsDuration is available.
            tsDuration
        } else {
            // Elapsed seconds since the start date, capped at tsDuration. For example, with
            // tsDuration 7200 and a start 30 minutes ago, min(1800, 7200) gives 1800. A start date
            // in the future gives a negative value, which hasTS treats as no timeshift.
            val ts = minOf(
                (DateTime.now().minus(tsStartDate?.time ?: DateTime.now().millis).millis / 1000).toInt(),
                tsDuration
            )

            ts
        }

    // include the sub channel's timeshift
    val timehiftDurationIncludingFallback = maxOf(timeshiftDuration, subChannel?.timeshiftDuration ?: 0)

    /**
     * Integer division drops partial hours, so 7199 seconds reads "1h". Above 48 hours, a value
     * within one hour of a whole day is shown in days: 49h gives "2d", 71h gives "3d", 50h stays
     * "50h" and 48h stays "48h".
     */
    fun timeshiftDurationText(includingFallback: Boolean = false): String {
        val hoursShifted = (if (!includingFallback) timeshiftDuration else timehiftDurationIncludingFallback) / 60 / 60

        return if (hoursShifted > 48) {
            val reminderOf24 = hoursShifted % 24
            if (reminderOf24 <= 1)
                "${hoursShifted / 24}d"
            else if (reminderOf24 == 23)
                "${(hoursShifted + 1) / 24}d"
            else
                "${hoursShifted}h"
        } else
            "${hoursShifted}h"
    }

    /**
     * A null duration counts as 0. This value is fixed at construction, like
     * timehiftDurationIncludingFallback.
     */
    val livePauseDurationIncludingFallback = maxOf(livePauseDuration ?: 0L, subChannel?.livePauseDuration ?: 0L)

    /**
     * A luminance below 0.5 means a dark background, which selects the inverted logo.
     */
    fun getChannelLogo(backgroundColor: Int) = getChannelLogo(ColorUtils.calculateLuminance(backgroundColor) < 0.5)

    fun getChannelLogo(inverted: Boolean = false): String {
        return (if (inverted) logoInverted else logo).encodeUrl()
    }

    /**
     * Computed once at construction from tsDuration alone, so tsStartDate has no effect here.
     */
    val timeshiftStartDate: DateTime = DateTime.now().minus(tsDuration * 1000L)

    /**
     * Recomputed on every read, while hasTsIncludingFallback below keeps its construction-time
     * value.
     */
    val hasTS: Boolean get() = timeshiftDuration > 0
    val hasTsIncludingFallback: Boolean = timehiftDurationIncludingFallback > 0

    var channelType = Type.None

    /**
     * The channel that has this channel as its sub channel.
     */
    var parentChannel: ChannelData? = null

    /**
     * Property initializers run in declaration order, so parentChannel on the sub channel already
     * holds null and this assignment is the one that stays.
     */
    init {
        subChannel?.parentChannel = this
    }

    var noEpgAvailable = false

    /**
     * An EPG entry counts as in range when its end date falls inside the window.
     */
    fun isInTimeshiftRange(entry: ProgramEntry.Epg) = isInTimeshiftRange(entry.endDate.toDateTime())

    fun isInTimeshiftRange(date: Date) = isInTimeshiftRange(date.toDateTime())

    fun isInTimeshiftRange(dateTime: DateTime): Boolean {
        if (timeshiftDuration == 0) {
            return false
        }

        // The window reaches back 2 seconds past the timeshift start. With 3600 s at 12:00:00 the
        // bound is 10:59:58, and any later moment, including a future one, passes.
        return getMinTimeShiftDate().minus(2000L) <= dateTime
    }

    private fun getMinTimeShiftDate() = DateTime.now().minus(timeshiftDuration * 1000L)

    /**
     * Include the sub channel's timeshift
     */
    fun isInTimeshiftRangeIncludingFallback(entry: ProgramEntry.Epg) =
        isInTimeshiftRangeIncludingFallback(entry.endDate.time)

    fun isInTimeshiftRangeIncludingFallback(dateTime: DateTime) = isInTimeshiftRangeIncludingFallback(dateTime.millis)

    fun isInTimeshiftRangeIncludingFallback(date: Date) = isInTimeshiftRangeIncludingFallback(date.time)

    /**
     * Same check as isInTimeshiftRange, but using the construction-time fallback duration and
     * comparing epoch milliseconds.
     */
    fun isInTimeshiftRangeIncludingFallback(millis: Long): Boolean {
        if (timehiftDurationIncludingFallback == 0) {
            return false
        }

        return getMinTimeShiftDateIncludingFallback().minus(2000L).millis <= millis
    }

    private fun getMinTimeShiftDateIncludingFallback() =
        DateTime.now().minus(timehiftDurationIncludingFallback * 1000L)

    class ChannelList(
        @JsonProperty("tv") _tvChannels: List<ChannelData>?,
        @JsonProperty("radio") _radioChannels: List<ChannelData>?
    ) {
        val allChannels: MutableList<ChannelData> = ArrayList()
        val tvChannels: MutableList<ChannelData> = ArrayList()
        val radioChannels: MutableList<ChannelData> = ArrayList()
        init {
            // The TV list is processed before the radio list, so allChannels holds all TV channels
            // first. A null list is skipped. The passed-in channel objects have their channelType
            // overwritten.
            _tvChannels?.forEach {
                it.channelType = ChannelData.Type.Tv
                tvChannels.add(it)
                allChannels.add(it)
            }
            _radioChannels?.forEach {
                it.channelType = ChannelData.Type.Radio
                radioChannels.add(it)
                allChannels.add(it)
            }
        }
    }

    /**
     * A non-ChannelData argument falls back to identity comparison. hashCode leaves out
     * internalId, which stays consistent because equal objects also match on id, ogcn and
     * systemName.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ChannelData) {
            id == other.id &&
                ogcn == other.ogcn &&
                systemName == other.systemName &&
                internalId == other.internalId
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int = java.util.Objects.hash(id, ogcn, systemName)

    companion object {
        // Builds a placeholder that carries only a name, with id 0, an empty ogcn and tsDuration
        // 0, so it never reports timeshift.
        fun getRudimentalChannelData(systemName: String?): ChannelData {
            return ChannelData(
                id = 0,
                ogcn = "",
                systemName = systemName,
                displayName = systemName,
                adult = false,
                streaming = false,
                networkStreaming = false,
                pvrStreaming = false,
                pvr = false,
                seriesPvr = false,
                recordTs = false,
                tsDuration = 0,
                isTV = true,
                logo = null,
                logoInverted = null,
                isHD = false,
                tsStartDate = null,
                isActive = false,
                number = "",
                parentalRating = null,
            )
        }
    }
}
