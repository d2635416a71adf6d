/*
 * Search runs through ActionsService and the history calls through SearchService; each method
 * returns the service's Single unchanged, with nothing cached.
 */
package com.obteria.com.vanek_core.model.search

import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.SearchService
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * Search and the user's search history, kept by the server.
 */
@Singleton
class SearchRepository @Inject constructor(
    private val searchService: SearchService,
    private val actionsService: ActionsService
) {

    fun search(value: String): Single<SearchResult> = actionsService.search(value)

    fun getSearchHistory(): Single<Array<String>> = searchService.getSearchHistory()

    /**
     * Clears the whole history at once; a refused request arrives as an unsuccessful Response, not
     * an error.
     */
    fun deleteSearchHistory(): Single<Response<Void>> = searchService.deleteSearchHistory()

    /**
     * Removes the single history entry equal to value.
     */
    fun deleteItemFromSearchHistory(value: String): Single<Response<Void>> =
        searchService.deleteSearchHistoryValue(value)
}
