/*
 * Declares a Retrofit endpoint that downloads an image file as a raw body and leaves decoding to
 * the caller.
 */
package com.obteria.com.vanek_core.infrastructure

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ImagesService {

    @GET("images/{cache}/files/{filename}")
    fun getImage(
        @Path("cache") cache: String,
        @Path("filename") filename: String
    ): Single<Response<ResponseBody>>
}
