/*
 * Declares the Retrofit endpoints under remote/ that fetch a remote token and the remote devices,
 * read and control a device's stream by serial number, and rename or log out a device. Each call
 * returns an RxJava Single that sends nothing until it is subscribed to. The nested data classes
 * are the JSON bodies sent with these calls.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.model.RemoteToken
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteStream
import io.reactivex.Single
import okhttp3.ResponseBody
import org.joda.time.DateTime
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RemoteService {

    @GET("remote/token")
    fun getRemoteToken(): Single<RemoteToken>

    /**
     * Endpoints returning Single<Response<Void>> emit the Response for any HTTP status, so callers
     * must check isSuccessful themselves. Passing null for timeout leaves that query parameter out
     * of the URL.
     */
    @GET("remote/token/{tokenId}")
    fun tokenSuccessCallback(
            @Path("tokenId") tokenId: String,
            @Query("timeout") timeout: Int? = null
    ): Single<Response<Void>>

    @GET("remote/devices")
    fun getRemoteDevices(): Single<List<RemoteDevice>>

    @GET("remote/stream")
    fun getRemoteStream(@Query("snr") snr: String, @Query("timeout") timeout: Int? = null): Single<RemoteStream>

    @HTTP(method = "DELETE", path = "remote/logout", hasBody = true)
    fun deleteDevice(
            @Body snr: RemoteSerialProxy
    ): Single<Response<Void>>

    @POST("remote/devices/{snr}/stream/play")
    fun playRemoteStream(
            @Path("snr") serialNumber: String
    ): Single<Response<Void>>

    @POST("remote/devices/{snr}/stream/pause")
    fun pauseRemoteStream(
            @Path("snr") serialNumber: String
    ): Single<Response<Void>>

    /**
     * The serial number goes in the query string, while the channel data travels as the JSON body.
     */
    @POST("remote/start-channel")
    fun startChannelRemoteStream(
            @Query("snr") snr: String,
            @Body channelData: RemoteChannelData
    ): Single<Response<Void>>

    @POST("remote/start-recording")
    fun startRecordingRemoteStream(
            @Query("snr") snr: String,
            @Body recordingData: RemoteRecordingData
    ): Single<Response<Void>>

    /**
     * ResponseBody skips conversion, so the caller reads the raw bytes and must close the body.
     */
    @GET("remote/app-qr-code")
    fun getAppQrCode(): Single<Response<ResponseBody>>

    @PUT("remote/devices/{snr}/displayname")
    fun editRemoteDeviceDisplayName(
            @Path("snr") serialNumber: String, @Body displayNameProxy: RemoteDisplayNameProxy
    ): Single<Response<Void>>

    data class RemoteChannelData(
            @param:JsonProperty val channelId: Int,
            @param:JsonSerialize(using = JsonSerializer::class) val timestamp: DateTime
    )

    data class RemoteRecordingData(val jobId: Int, val played: Int)

    data class RemoteSerialProxy(val snr: String)

    data class RemoteDisplayNameProxy(val displayname: String)
}
