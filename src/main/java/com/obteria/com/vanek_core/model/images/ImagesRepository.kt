package com.obteria.com.vanek_core.model.images

import com.obteria.com.vanek_core.infrastructure.ImagesService
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response

class ImagesRepository(private val apiService: ImagesService) {

    /**
     * Loads the raw bytes of an image file from one of the server's image caches ("local", "epg",
     * ...). The name must already be URL-encoded where needed.
     */
    fun loadImage(name: String, cache: String): Single<Response<ResponseBody>> =
        apiService.getImage(cache, name)
}
