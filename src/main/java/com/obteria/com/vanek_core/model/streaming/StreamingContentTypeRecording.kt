/*
 * Describes playback of a stored recording from a given position, with an optional next recording.
 * streamPosition is passed to the base class as progress and is also put into the StreamingAccess
 * that accessStream builds, so both start from the same position. The remaining properties are
 * read from the recording and its optional channel.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording

import io.reactivex.Single

import retrofit2.HttpException
import retrofit2.Response

class StreamingContentTypeRecording(
        val recording: Recording,
        private val streamPosition: Int,
        override val loadStream: Single<Response<String>>?,
        val nextRecording: Recording?,
        private val autoStarted: Boolean = false,
        shouldBeStarted: Boolean = true,
        doNotDisturbUserFlow: Boolean = false)
    : StreamingContentType(loadStream = loadStream, isAutoStarted = autoStarted, shouldBeStarted = shouldBeStarted, doNotDisturbUserFlow = doNotDisturbUserFlow, progress = streamPosition) {
    private val TAG = StreamingContentTypeRecording::class.java.name
    override fun accessStream(): Single<Resource<StreamingAccess>>? {
        // Returns null when there is no load call. A success needs both a body and an
        // Authorization header, or the !! throws and the Single errors. Failed responses become
        // Resource.error.
        return loadStream?.map {
            var result: Resource<StreamingAccess>
            if (it.isSuccessful) {
                val url = it.body()!!
                val auth = it.headers()["Authorization"]!!
                result = Resource.success(StreamingAccess(url, auth, progress = streamPosition))
            } else result = Resource.error(HttpException(it))
            return@map result
        }
    }

    override val parentalRating: Int
        get() = recording.parentalRating ?: -1
    /**
     * A recording without a channel counts as not adult.
     */
    override val isAdult: Boolean
        get() = recording.channel?.adult ?: false
    override val channelData: ChannelData? get() = recording.channel
    /**
     * Multiplies the recording duration by 1000, so 60 becomes 60000.
     */
    override val duration: Long get() = recording.duration * 1000L
    /**
     * Equality and the hash depend only on the recording id.
     */
    override fun equals(other: Any?): Boolean = other is StreamingContentTypeRecording && recording.id == other.recording.id

    override fun hashCode(): Int = recording.id.hashCode()
}
