/*
 * Reads the search history as an array of strings and deletes either all of it or one entry.
 */
package com.obteria.com.vanek_core.infrastructure

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface SearchService {
    @GET("search/history")
    fun getSearchHistory(): Single<Array<String>>

    @DELETE("search/history")
    fun deleteSearchHistory(): Single<Response<Void>>

    /**
     * The value is placed in the URL path, where Retrofit percent-encodes it.
     */
    @DELETE("search/history/{value}")
    fun deleteSearchHistoryValue(@Path("value") value: String): Single<Response<Void>>

    data class HistoryItem(val value: String)

    data class HistoryList(val historyList: Array<String>)
}
