/*
 * Holds one playback status sample and converts it to StreamingStatusJson by adding the audio and
 * video statistics together.
 */
package com.obteria.com.vanek_core.model.streaming

import org.joda.time.DateTime

data class StreamingStatus(
        val timeCode: DateTime,
        val isPaused : Boolean,
        val statisticsAudio : SegmentStatistics?,
        val statisticsVideo : SegmentStatistics?,
        val bandwidth : Int,
        val wifiStats : WifiStatistics?
) {
    /**
     * The lambda parameters shadow the properties, so this. is needed to reach the raw statistics
     * for the rx values. Missing statistics count as zeros. The sums are truncated, so an rxMin of
     * 1.6 plus 2.7 gives 4. The first, third and second parts of the triples fill the next three
     * fields, in that order.
     */
    fun toJSON() = (statisticsAudio?.calculate() ?: Triple(0,0,0)).let { statisticsAudio ->
            (statisticsVideo?.calculate() ?: Triple(0,0,0)).let { statisticsVideo ->
                StreamingStatusJson(
                    timeCode,
                    isPaused,
                    ((this.statisticsAudio?.rxMin ?: 0.0) + (this.statisticsVideo?.rxMin ?: 0.0)).toInt(),
                    ((this.statisticsAudio?.rxMax ?: 0.0) + (this.statisticsVideo?.rxMax ?: 0.0)).toInt(),
                    statisticsAudio.first + statisticsVideo.first,
                    statisticsAudio.third + statisticsVideo.third,
                    statisticsAudio.second + statisticsVideo.second,
                    bandwidth = bandwidth,
                    wifiStats = wifiStats
                )
            }
    }
}
