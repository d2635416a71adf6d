/*
 * Declares remote action endpoints as a Retrofit interface, whose implementation Retrofit
 * generates; each returned Single sends its HTTP request when subscribed and emits one result.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.search.SearchResult

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ActionsService {

    /**
     * value is percent-encoded into the path; with the default, the request carries use-hd=true.
     */
    @GET("actions/search/{value}")
    fun search(
        @Path("value")
        value: String,
        @Query("use-hd")
        useHD: Boolean = true
    ): Single<SearchResult>

    @GET("actions/sendkey")
    fun sendkey(
        @Query("keyCode")
        keyCode: Int,
        @Query("snr")
        snr: String
    ): Single<Response<Void>>

    @POST("actions/set-welcome-page-shown")
    @Headers("Cache-Control: no-cache")
    fun setWelcomePageShown(): Single<Response<Void>>

    /**
     * Sends the order as the request body; the DELETE below on the same path resets it and takes
     * no arguments.
     */
    @POST("actions/channelsorting")
    @Headers("Cache-Control: no-cache")
    fun channelsorting(
        @Query("type") type: String,
        @Body channelOrder: Array<Int>
    ): Single<Response<Void>>

    @DELETE("actions/channelsorting")
    @Headers("Cache-Control: no-cache")
    fun resetChannelSorting(): Single<Response<Void>>
}
