/*
 * Uploads a batch of log messages in one POST and reads the emission device type. Each
 * LogMessageProxyObject carries a time, a numeric level and the message text.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.model.rights.EmissionDeviceType
import io.reactivex.Single
import org.joda.time.DateTime
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface UtilService {

    @POST("util/logs")
    fun sendLogs(
            @Body logObjects: Array<LogMessageProxyObject>
    ): Single<Response<Void>>

    @GET("util/emission-device-type")
    fun getEmissionDeviceType(): Single<EmissionDeviceType>

    /**
     * The timestamp is serialized through the JsonSerializer class named in the annotation.
     */
    data class LogMessageProxyObject(
            @param:JsonSerialize(using = JsonSerializer::class) val timestamp: DateTime,
            @param:JsonProperty val level: Int,
            @param:JsonProperty val message: String
    )
}
