/*
 * Represents the stream-off state, which has no channel, no adult flag, a rating of -1 and zero
 * duration. Every instance equals every other instance, so the hash comes from the class alone.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData

import io.reactivex.Single

import retrofit2.HttpException
import retrofit2.Response

class StreamingContentTypeOff(override val loadStream: Single<Response<String>>?, autoStarted: Boolean, progress: Int) : StreamingContentType(loadStream, autoStarted, progress) {

    override val channelData: ChannelData? get() = null
    override val isAdult: Boolean
        get() = false
    override val parentalRating: Int
        get() = -1
    /**
     * Returns null when there is no load call. A successful response gives a blank access at
     * position 0, and a failed one gives an HttpException error.
     */
    override fun accessStream(): Single<Resource<StreamingAccess>>? = loadStream?.map {
        if (it.isSuccessful)
            Resource.success(StreamingAccess("", "", 0))
        else
            Resource.error(HttpException(it))
    }

    override val duration: Long get() = 0
    override fun equals(other: Any?): Boolean = other is StreamingContentTypeOff

    override fun hashCode(): Int = StreamingContentTypeOff::class.hashCode()

}
