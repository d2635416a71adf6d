/*
 * Declares login, device-info and logout endpoints as a Retrofit interface; both login routes
 * return UserCredentials, while the others return only a status response whose body is discarded.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST

interface AuthorizationService {

    /**
     * Every call here sends Cache-Control: no-cache, which asks any HTTP cache to revalidate
     * instead of serving a stored reply. The Observable emits the single parsed response and
     * completes.
     */
    @POST("auth/login/email-password")
    @Headers("Cache-Control: no-cache")
    fun loginByEmail(
        @Body loginInfo: EmailLoginInfo
    ): Observable<UserCredentials>

    @POST("auth/token")
    @Headers("Cache-Control: no-cache")
    fun loginByToken(
        @Body token: ObteriaToken
    ): Observable<UserCredentials>

    @POST("auth/device-infos")
    @Headers("Cache-Control: no-cache")
    fun sendDeviceInfos(
        @Body deviceInfo: DeviceInfo
    ): Single<Response<Void>>

    @DELETE("auth/logout")
    @Headers("Cache-Control: no-cache")
    fun logout(): Single<Response<Void>>
}
