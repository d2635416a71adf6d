/*
 * Describes what the player should stream as one of four sealed subtypes, carrying mutable
 * playback-control flags and an optional Rx request for the playlist text. Derived values such as
 * liveness, whether now falls inside the current program and the seek bar's start and end all
 * switch on the concrete subtype with exhaustive when expressions, so a new subtype must be
 * handled in each of them. Subtypes supply channel data, duration, rating, adult status and the
 * accessStream call that yields a StreamingAccess.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.utils.toDateTime

import io.reactivex.Single

import java.io.Serializable
import java.util.Date

import org.joda.time.DateTime

import retrofit2.Response

sealed class StreamingContentType(
        open val loadStream: Single<Response<String>>?,

        var isAutoStarted: Boolean = false,

        var progress: Int = 0,

        var shouldBeStarted: Boolean = true,

        var doNotDisturbUserFlow: Boolean = false,

        var isAlreadyProofed: Boolean = false,

        var withOutLoadingPlaylist: Boolean = false

) : Serializable {

    abstract val channelData: ChannelData?

    abstract val duration: Long

    abstract val parentalRating: Int

    abstract val isAdult: Boolean

    // vypocitavane a uchovane rovnou zde

    val isLiveStreaming: Boolean by lazy {

        // Evaluated once on first read and then cached for the object's lifetime, so later changes
        // to the subtype's live value are not seen.
        when (this) {
            is StreamingContentTypeTv -> live
            is StreamingContentTypeRadio -> live
            is StreamingContentTypeRecording -> false
            is StreamingContentTypeOff -> false
        }
    }

    // ====== public api =============


    abstract fun accessStream(): Single<Resource<StreamingAccess>>?

    fun isNowInTimeRangeOfContent(): Boolean =

        when (this) {

            is StreamingContentTypeTv -> program?.let {

                // The range check includes both ends; Tv or Radio without a program counts as in
                // range, and recordings or Off never do.
                val startTs = it.startDate.time
                val endTs = it.endDate.time

                val nowTs = Date().time

                startTs <= nowTs && nowTs <= endTs
            } ?: true

            is StreamingContentTypeRadio -> program?.let {

                val startTs = it.startDate.time
                val endTs = it.endDate.time

                val nowTs = Date().time

                startTs <= nowTs && nowTs <= endTs

            } ?: true

            is StreamingContentTypeRecording -> false

            is StreamingContentTypeOff -> false
        }

    /**
     * Tv and Radio start at the program start, or now without one; recordings start at epoch zero
     * so the bar measures elapsed time.
     */
    val startDateForSeekbar: DateTime get() =

        when (this) {

            is StreamingContentTypeTv -> this.program?.startDate?.toDateTime() ?: DateTime()

            is StreamingContentTypeRadio -> this.program?.startDate?.toDateTime() ?: DateTime()

            is StreamingContentTypeRecording -> DateTime(0L)

            is StreamingContentTypeOff -> DateTime.now()
        }

    /**
     * Tv and Radio end at the program end but never later than now, e.g. a 20:00 to 21:00 program
     * viewed at 20:30 ends at 20:30. Without a program the check sees 0 and falls back to now. A
     * recording ends at its duration read as seconds from epoch zero, e.g. 5400 gives 5400000 ms.
     */
    val endDateForSeekbar: DateTime get() =

        when (this) {
            is StreamingContentTypeTv ->

                // neprestrelily se do budoucnosti
                if ((this?.program?.endDate?.toDateTime()?.millis ?: 0) > DateTime.now().millis)
                    DateTime.now()
                else
                    this.program?.endDate?.toDateTime() ?: DateTime()


            is StreamingContentTypeRadio ->
                // neprestrelily se do budoucnosti

                if ((this?.program?.endDate?.toDateTime()?.millis ?: 0) > DateTime.now().millis)
                    DateTime.now()
                else
                    this.program?.endDate?.toDateTime() ?: DateTime()

            is StreamingContentTypeRecording -> DateTime(recording.duration * 1000L)

            is StreamingContentTypeOff -> DateTime()
        }

    /**
     * Reading isLiveStreaming here triggers its lazy computation if it has not run yet.
     */
    override fun toString(): String =

        "type = ${when (this) {
            is StreamingContentTypeTv -> "StreamingContentTypeTv"
            is StreamingContentTypeRadio -> "StreamingContentTypeRadio"
            is StreamingContentTypeRecording -> "StreamingContentTypeRecording"
            is StreamingContentTypeOff -> "StreamingContentTypeOff"
        }
        }, channelData = $channelData, duration = $duration, isLiveStreaming = $isLiveStreaming, isAutoStarted = $isAutoStarted, progress = $progress, shouldBeStarted = $shouldBeStarted, doNotDisturbUserFlow = $doNotDisturbUserFlow, isAlreadyProofed = $isAlreadyProofed, withOutLoadingPlaylist = $withOutLoadingPlaylist"
}
