/*
 * Describes playback of a radio channel, with an optional current and next program. The base class
 * receives the load call and the start flags, and accessStream turns the load response into a
 * Resource of StreamingAccess.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Single

import retrofit2.HttpException
import retrofit2.Response

class StreamingContentTypeRadio(
        val channel: ChannelData,
        val program: ProgramEntry.Epg?,
        var live: Boolean,
        override val loadStream: Single<Response<String>>?,
        val nextProgram: ProgramEntry.Epg?,
        private val autoStarted: Boolean = false,
        progress: Int = 0,
        shouldBeStarted: Boolean = true
) : StreamingContentType(loadStream, autoStarted, progress, shouldBeStarted) {
    private val TAG = StreamingContentTypeRadio::class.java.name
    override fun accessStream(): Single<Resource<StreamingAccess>>? {
        // If the body or the Authorization header is missing, the !! throws inside map, so the
        // Single fails instead of emitting Resource.error. Responses that are not successful
        // become Resource.error.
        return loadStream?.map {
            var result: Resource<StreamingAccess>
            if (it.isSuccessful) {
                val url = it.body()!!
                val auth = it.headers().get("Authorization")!!
                // Live streams start at the live edge, marked by -1
                result = Resource.success(StreamingAccess(url, auth, if (live) -1 else progress))
            } else
                result = Resource.error(HttpException(it))
            return@map result
        }
    }
    override val parentalRating: Int
        get() = program?.parentalRating ?: -1
    override val isAdult: Boolean
        get() = channel.adult
    override val channelData: ChannelData? get() = channel
    /**
     * Multiplies the program duration by 1000, so 90 gives 90000. Without a program the result is
     * 0.
     */
    override val duration: Long get() = (program?.duration ?: 0) * 1000L
    /**
     * Two objects are equal when the channel id and the program start date match, and two null
     * programs count as a match. hashCode uses only the channel id, which equal objects always
     * share.
     */
    override fun equals(other: Any?): Boolean = other is StreamingContentTypeRadio && channel.id == other.channel.id && program?.startDate == other.program?.startDate

    override fun hashCode(): Int = channel.id.hashCode()
}
