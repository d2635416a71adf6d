/*
 * Collects per-segment download rates: segmentReceived adds each segment to a bounded window and
 * updates lifetime extremes and a byte total, while calculate reduces only the window to
 * whole-number minimum, average and maximum bytes per second.
 */
package com.obteria.com.vanek_core.model.streaming

class SegmentStatistics {

    private var segmentsQueue: MutableList<SegmentCharacteristics> = mutableListOf()

    private var downloadedBytes = 0L

    var rxMin: Double = 0.0
    var rxMax: Double = 0.0

    companion object {

        private const val segmentCount = 60

        /**
         * Integer-divides the bit count by 8, then picks the largest binary unit, e.g. 16777216
         * bits become 2097152 bytes, shown as 2.0 MB with the default locale's decimal sign.
         */
        fun bytesToHumanReadableSize(bits: Long) = (bits / 8).toDouble().let { bytes ->
            when {
                bytes >= 1 shl 30 -> java.lang.String.format("%.1f GB", bytes / (1 shl 30))
                bytes >= 1 shl 20 -> java.lang.String.format("%.1f MB", bytes / (1 shl 20))
                bytes >= 1 shl 10 -> java.lang.String.format(
                    "%.0f kB",
                    bytes / (1 shl 10)
                )
                else -> "$bytes bytes"
            }
        }
    }

    fun segmentReceived(url: String, size: Int, timeInMillis: Int) {

        // Clamping the time to at least 1 ms keeps the bandwidth division finite.
        val segmentCharacteristics: SegmentCharacteristics = SegmentCharacteristics(
                size = size,
                timeInMillis = Math.max(timeInMillis, 1)
        )

        // Trimming happens before the add, so the window holds at most 61 entries.
        if (segmentsQueue.size > segmentCount)
            segmentsQueue.removeAt(0)

        downloadedBytes += segmentCharacteristics.size
        // Zero marks unset, and these extremes cover every segment ever received, not just the
        // window.
        if (rxMin == 0.0 || segmentCharacteristics.bandwidth < rxMin)
            rxMin = segmentCharacteristics.bandwidth

        if (rxMax == 0.0 || segmentCharacteristics.bandwidth > rxMax)
            rxMax = segmentCharacteristics.bandwidth

        bytesToHumanReadableSize(downloadedBytes)

        segmentsQueue.add(segmentCharacteristics)
    }

    fun calculate(): Triple<Int, Int, Int> {

        var minRate = 0.0
        var avgRate = 0.0
        var maxRate = 0.0

        val rateNormalizeFactor = segmentsQueue.size.toDouble()

        segmentsQueue.forEach {

            if (minRate == 0.0 || it.bandwidth < minRate)
                minRate = it.bandwidth

            if (maxRate == 0.0 || it.bandwidth > maxRate)
                maxRate = it.bandwidth

            // Each rate is divided by the count as it is added; an empty window skips the loop and
            // returns three zeros.
            avgRate += it.bandwidth / rateNormalizeFactor
        }
        return Triple(minRate.toInt(), avgRate.toInt(), maxRate.toInt())
    }
}
