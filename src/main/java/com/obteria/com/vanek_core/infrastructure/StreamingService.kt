/*
 * Asks the server for stream URLs of live TV, radio, a TV event, an instant restart or a
 * recording. Each URL comes in two forms: the Call variants are run by the caller with execute or
 * enqueue, while the Single variants return the Response so the status and headers stay available.
 * The interface also stops streaming, reads the server date and time as a string, and reports
 * playback status.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.streaming.StreamingStatusJson
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StreamingService {
    @GET("streaming/tv/{channelId}")
    fun getRequestUrlLive(@Path("channelId") channelId: Int): Call<String>

    @GET("streaming/radio/{channelId}")
    fun getRadioRequestUrl(@Path("channelId") channelId: Int): Call<String>

    @GET("streaming/tv/{channelId}/epgentries/{eventId}")
    fun getRequestUrl(
            @Path("channelId") channelId: Int,
            @Path("eventId") eventId: String
    ): Call<String>

    @GET("streaming/recording/{jobId}")
    fun getRecordingRequestUrl(@Path("jobId") jobId: Int): Call<String>

    @GET("streaming/tv/{channelId}")
    fun getStreamingUrlLive(@Path("channelId") channelId: Int): Single<Response<String>>

    @GET("streaming/radio/{channelId}")
    fun getRadioStreamingUrl(@Path("channelId") channelId: Int): Single<Response<String>>

    /**
     * A null infinite is left out of the query. Among the event URL calls, only this one accepts
     * that flag.
     */
    @GET("streaming/tv/{channelId}/epgentries/{eventId}")
    fun getStreamingUrl(
            @Path("channelId") channelId: Int,
            @Path("eventId") eventId: String,
            @Query("infinite") infinite: Boolean? = null
    ): Single<Response<String>>

    @GET("streaming/tv/{channelId}/epgentries/{evendId}/instant-restart")
    fun getRequestUrlInstantRestart(
            @Path("channelId") channelId: Int,
            @Path("evendId") eventId: String
    ): Single<Response<String>>

    @GET("streaming/recording/{jobId}")
    fun getRecordingStreamingUrl(@Path("jobId") jobId: Int): Single<Response<String>>

    @DELETE("streaming/off")
    fun stopStreaming(): Single<Response<String>>

    @GET("util/date-time")
    fun getServerDateTime(): Single<Response<String>>

    @POST("streaming/status")
    fun sendStreamingStatus(@Body status: StreamingStatusJson): Single<Response<Void>>
}
