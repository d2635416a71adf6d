/*
 * Describes TV playback of a channel with optional current and next EPG programs, and passes the
 * loading and start flags to the base class. accessStream maps the load response to a
 * StreamingAccess and adds a fallback flag read from a header. Live playback starts at -1, and
 * other playback starts at the stored progress. Channel, program and live are mutable, so equality
 * and the hash follow their current values.
 */
package com.obteria.com.vanek_core.model.streaming

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Single

import java.util.Locale

import org.joda.time.DateTime

import retrofit2.HttpException
import retrofit2.Response

class StreamingContentTypeTv(
        var channel: ChannelData,
        var program: ProgramEntry.Epg?,
        var live: Boolean,
        override val loadStream: Single<Response<String>>?,
        var nextProgram: ProgramEntry.Epg?,
        private val autoStarted: Boolean = false,
        progress: Int,
        shouldBeStarted: Boolean = true,
        doNotDisturbUserFlow: Boolean = false,
        withOutLoadingPlaylist: Boolean = false,
        isAlreadyProofed: Boolean = false,

        var xStreamStart : DateTime? = null,
        var xStreamEnd : DateTime? = null,
        var instantRestart : Boolean = false
) :
        StreamingContentType(loadStream = loadStream, isAutoStarted = autoStarted, progress = progress, shouldBeStarted = shouldBeStarted, doNotDisturbUserFlow = doNotDisturbUserFlow, isAlreadyProofed = isAlreadyProofed, withOutLoadingPlaylist = withOutLoadingPlaylist) {
    override fun accessStream(): Single<Resource<StreamingAccess>>? {
        // Returns null when there is no load call. If the body or the Authorization header is
        // missing, the code throws inside map and the Single fails instead of giving
        // Resource.error.
        return loadStream?.map {
            var result: Resource<StreamingAccess>
            if (it.isSuccessful) {
                val url = it.body()!!
                val auth = it.headers().get("Authorization")!!
                // The flag is true only when the header equals "true", ignoring case. A missing
                // header or any other value, such as "yes", gives false.
                val fallback = it.headers().get("Fallback")?.lowercase(Locale.ROOT).toBoolean()
                result = Resource.success(StreamingAccess(url, auth, if (live) -1 else progress, fallback))
            } else result = Resource.error(HttpException(it))
            return@map result
        }
    }

    override val parentalRating: Int
        get() = program?.parentalRating ?: -1
    override val isAdult: Boolean
        get() = channel.adult
    override val channelData: ChannelData? get() = channel
    /**
     * Returns 0 when there is no program. Otherwise the duration is multiplied by 1000, so 45
     * becomes 45000.
     */
    override val duration: Long get() = (program?.duration ?: 0) * 1000L

    override fun equals(other: Any?): Boolean {
        return other is StreamingContentTypeTv && channel.id == other.channel.id && program?.startDate == other.program?.startDate
    }

    override fun hashCode(): Int = channel.id.hashCode()
}
