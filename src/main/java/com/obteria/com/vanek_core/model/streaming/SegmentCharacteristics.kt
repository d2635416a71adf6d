/*
 * Records one downloaded segment and derives its throughput once, at construction.
 */
package com.obteria.com.vanek_core.model.streaming

class SegmentCharacteristics(
        val size: Int,

        val timeInMillis: Int
) {
    // bandwidth rate bytes per sec
    var bandwidth: Double = 0.0

    init {
        // E.g. 500000 bytes in 250 ms gives 2000000 bytes per second.
        bandwidth = size / (timeInMillis / 1000.0)
    }
}
