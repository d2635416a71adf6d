package com.obteria.com.vanek_core.model.messages

import com.obteria.com.vanek_core.infrastructure.MessagesService
import com.obteria.com.vanek_core.model.program.Message
import io.reactivex.Single
import retrofit2.Response

/**
 * The provider's messages. Nothing is cached, so every call asks the server.
 */
class MessagesRepository(private val apiService: MessagesService) {

    fun getMessages(): Single<List<Message>> = apiService.getAllMessages()

    /**
     * A refused confirmation arrives as a Response that is not successful, not as an error.
     */
    fun confirmMessage(id: Int): Single<Response<Void>> = apiService.confirmMessage(id)
}
