/*
 * Holds four instants of a seekable stream window and turns them into fractions of the content's
 * duration. Tv and Radio content is measured against its EPG program's start time and duration.
 * Recording content uses minDate as time zero and the recording's duration, and any other content
 * type yields 0. positionDate is the only mutable field.
 */
package com.obteria.com.vanek_core.utils

import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv

import org.joda.time.DateTime

import kotlin.math.max

class StreamingSeekbar(val minDate: DateTime, val maxDate: DateTime, var positionDate: DateTime, val bufferDate: DateTime) {
    companion object {
        /**
         * All four instants are the current time when the companion is initialised, so every span
         * is zero.
         */
        val min = StreamingSeekbar(DateTime(), DateTime(), DateTime(), DateTime())
    }

    override fun toString(): String {
        return "minDate = ${minDate.toString("HH:mm:ss")}, maxDate = ${maxDate.toString("HH:mm:ss")}, positionDate = ${positionDate.toString("HH:mm:ss")}, bufferDate = ${bufferDate.toString("HH:mm:ss")}"
    }

    // Positions are fractions of the program's (or recording's) duration

    fun correctedMinPosition(content: StreamingContentType): Float {
        // Tv and Radio are measured against their program. Every other type, Recording included,
        // starts at 0.
        when (content) {
            is StreamingContentTypeTv -> return correctedMinPosition(content.program)
            is StreamingContentTypeRadio -> return correctedMinPosition(content.program)
            else -> {}
        }
        return 0f
    }

    fun correctedMaxPosition(content: StreamingContentType): Float {
        when (content) {
            is StreamingContentTypeTv -> return correctedMaxPosition(content.program)
            is StreamingContentTypeRadio -> return correctedMaxPosition(content.program)
            is StreamingContentTypeRecording -> return (((maxDate.millis - minDate.millis) / 1000).toInt().toFloat()) / content.recording.duration
            else -> {}
        }
        return 0f
    }

    fun utcPosition(content: StreamingContentType): DateTime {
        return when (content) {
            is StreamingContentTypeTv -> DateTime().withMillis(content.program?.let { positionDate.millis } ?: 0)
            is StreamingContentTypeRadio -> DateTime().withMillis(content.program?.let { positionDate.millis } ?: 0)
            is StreamingContentTypeRecording -> DateTime(0)
            else -> DateTime(0)
        }
    }

    fun correctedPosition(content: StreamingContentType, seekDate: DateTime? = null): Float {
        when (content) {
            is StreamingContentTypeTv -> return correctedPosition(content.program, seekDate)
            is StreamingContentTypeRadio -> return correctedPosition(content.program, seekDate)
            is StreamingContentTypeRecording -> return ((seekDate ?: positionDate).millis - minDate.millis).toFloat() / (content.recording.duration * 1000)
            else -> {}
        }
        return 0f
    }

    private fun correctedPosition(event: ProgramEntry.Epg?, seekDate: DateTime?): Float {
        if (event == null)
            return 0f

        // For example, a start of 10:00, a duration of 3600 and a position of 10:15 give 900000 /
        // 3600000 = 0.25. A position before the start gives a negative value, and one after the
        // end gives more than 1.
        return ((seekDate ?: positionDate).millis - event.startDate.time).toFloat() / (event.duration * 1000)
    }

    private fun correctedMinPosition(event: ProgramEntry.Epg?): Float {
        if (event == null)
            return 0f

        // The result is clamped at 0 when the window starts before the program. For example,
        // minDate 9:50 with a 10:00 start gives 0.
        return max(minDate.millis - event.startDate.time, 0).toFloat() / (event.duration * 1000)
    }
    private fun correctedMaxPosition(event: ProgramEntry.Epg?): Float {
        if (event == null)
            return 0f

        val ret = maxDate.millis - event.startDate.time
        // The result is clamped at 1 once the window reaches the program end. Otherwise, maxDate
        // 10:30 in a one-hour program from 10:00 gives 0.5.
        if (ret >= event.duration * 1000)
            return 1f

        return ret.toFloat() / (event.duration * 1000)
    }

    fun correctedBufferPosition(): Float {
        return 0f
    }
}
