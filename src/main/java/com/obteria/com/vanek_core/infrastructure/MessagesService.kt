/*
 * Declares Retrofit endpoints to list all messages and to confirm one by its integer id; the
 * confirm call returns only a status response.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.Message

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MessagesService {

    @GET("messages/all")
    fun getAllMessages(): Single<List<Message>>

    @POST("messages/{id}/confirm")
    fun confirmMessage(
        @Path("id") id: Int
    ): Single<Response<Void>>
}
