/*
 * Recording storage counters in seconds and counts, turned into hour and minute text and
 * percentage shares of total.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder
import kotlin.math.roundToInt

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingSpace(
    // overall space (secs)
    val total: Int,
    // overall count
    val totalCount: Int,
    // recorded space (secs)
    val content: Int,
    // recorded / playable count
    val contentCount: Int,
    // scheduled space (secs)
    val scheduled: Int,
    // scheduled count
    val scheduledCount: Int,
    // scheduled series count
    val seriesCount: Int,
    // scheduled series recorded episodes
    val seriesContentCount: Int
) {
    /**
     * Computed once at construction and not clamped: total 3600, content 3000, scheduled 1200
     * gives -600.
     */
    val free: Int = total - content - scheduled

    fun getTotalSpaceText(onlyHours: Boolean = false): String = total.toTimeText(false, onlyHours)
    val contentSpaceText: String get() = content.toTimeText(false)
    val scheduledSpaceText: String get() = scheduled.toTimeText(false)
    /**
     * The check is true whenever content plus scheduled is nonzero, so only then is a minute added
     * for display.
     */
    val freeSpaceText: String get() = free.toTimeText(free.plus(other = 0) != total)
    /**
     * Integer division truncates: content 1799 of 3600 gives 49, while the two rounded shares
     * below give 50, so the three need not sum to 100.
     */
    val usedSpaceInPercent: Int get() = if (total == 0) 0 else (content.times(other = 100).div(total))
    val scheduledSpaceInPercent: Int get() = if (total == 0) 0 else ((scheduled.times(other = 100).toDouble().div(total)).roundToInt())
    val freeSpaceInPercent: Int get() = if (total == 0) 0 else ((free.times(other = 100).toDouble().div(total)).roundToInt())

    private fun Int.toTimeText(roundUp: Boolean, onlyHours: Boolean = false): String {
        // Negative values skip the extra 60 s and print as they are.
        val valueClone = if (roundUp && this >= 0) this + 60 else this
        // Seconds become milliseconds; seconds never print, so 3725 s shows "01 h 02 min", or "01
        // h 03 min" with roundUp.
        val duration = Duration(valueClone * 1000L)
        val builder = PeriodFormatterBuilder()
        builder.printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours().appendSuffix(" h ")
        if (!onlyHours)
            builder.appendMinutes().appendSuffix(" min")
        val formatter = builder.toFormatter()
        return formatter.print(duration.toPeriod())
    }
}
