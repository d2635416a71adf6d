/*
 * Reads and writes the user settings for SD fallback, parental control and the recording pre/post
 * time. Each setting uses a GET plus a POST or PUT on the same path. The setters send the nested
 * proxy classes or the PinObject as JSON and return the raw Response, whose status the caller must
 * check.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.PinObject
import com.obteria.com.vanek_core.model.settings.PrePostFix
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

interface SettingsService {

    /* SD fallback */
    @GET("settings/sd-fallback")
    fun getSDFallback(): Single<SDFallbackProxy>

    @POST("settings/sd-fallback")
    fun setSDFallback(@Body sdFallbackProxy: SDFallbackProxy): Single<Response<Void>>

    data class SDFallbackProxy(@param:JsonProperty val sdFallback: String)

    /* parental control */
    @GET("settings/parental-control")
    fun getParentalControl(): Single<ParentalControlObject>

    @GET("settings/parental-control/fsk-levels")
    fun getFSKLevels(): Single<List<FskLevel>>

    @POST("settings/parental-control")
    fun setParentControlPINs(@Body pinObject: PinObject): Single<Response<Void>>

    @POST("settings/parental-control/fsk-level")
    fun setFskLevel(
            @Body proxy: FskLevelIdProxy
    ): Single<Response<Void>>

    /**
     * Only the level id is posted, not the whole FskLevel returned by getFSKLevels.
     */
    data class FskLevelIdProxy(@param:JsonProperty val id: Int)

    /* pre/post */
    @GET("settings/recording")
    fun getPrePostFix(): Single<PrePostFix>

    /**
     * This setter uses PUT where the other settings use POST, and it sends the prefix and suffix
     * as two integers.
     */
    @PUT("settings/recording")
    fun setPrePostFix(
            @Body settings: PrePostProxyObject
    ): Single<Response<Void>>

    data class PrePostProxyObject(
            @param:JsonProperty val prefix: Int,
            @param:JsonProperty val suffix: Int
    )
}
