/*
 * Declares global programme-guide endpoints as a Retrofit interface that fetch ProgramEntry lists
 * for a given date or for the now, next and previous slots. Each endpoint is declared twice, as
 * Observable and as Single, with identical requests.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface EpgEntriesService {

    /**
     * date goes verbatim into the date query parameter, in whatever format the caller supplies.
     */
    @GET("epgentries")
    fun getEpgEntriesForDate(
        @Query("date")
        date: String
    ): Observable<List<ProgramEntry>>

    @GET("epgentries")
    fun getEpgEntriesForDateAsSingle(
        @Query("date")
        date: String
    ): Single<List<ProgramEntry>>

    @GET("epgentries/next")
    fun getEpgEntriesNext(): Observable<List<ProgramEntry>>

    @GET("epgentries/next")
    fun getEpgEntriesNextAsSingle(): Single<List<ProgramEntry>>

    @GET("epgentries/now")
    fun getEpgEntriesNow(): Observable<List<ProgramEntry>>

    @GET("epgentries/now")
    fun getEpgEntriesNowAsSingle(): Single<List<ProgramEntry>>

    @GET("epgentries/prev")
    fun getEpgEntriesPrev(): Observable<List<ProgramEntry>>

    @GET("epgentries/prev")
    fun getEpgEntriesPrevAsSingle(): Single<List<ProgramEntry>>
}
