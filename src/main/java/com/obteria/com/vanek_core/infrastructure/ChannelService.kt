/*
 * Declares channel and programme-guide endpoints as a Retrofit interface. Channel lists come back
 * as ChannelData.ChannelList. Per-channel EPG entries are fetched for a time window, and from an
 * event id the caller can step to the next or previous entry or load its overview, details or
 * episodes. Some endpoints are declared twice on the same URL, once returning Observable and once
 * Single.
 */
package com.obteria.com.vanek_core.infrastructure

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelService {

    @GET("channels")
    fun getChannels(
        @Query("type")
        type: String
    ): Single<ChannelData.ChannelList>

    /**
     * Uses the same URL as getChannels but lets the caller set Cache-Control per call. Retrofit
     * leaves out a null header, and type defaults to all, so getChannelsCached() requests
     * channels?type=all.
     */
    @GET("channels")
    fun getChannelsCached(
        @Header("Cache-Control")
        cacheControl: String? = null,
        @Query("type")
        type: String = "all"
    ): Single<ChannelData.ChannelList>

    @GET("channels/{channelId}")
    fun getChannel(
        @Path("channelId")
        channelId: Int
    ): Observable<ChannelData>

    /**
     * start and end are passed through as plain strings, so their format is up to the caller. Each
     * overlap flag is left out of the query when null; for example, overlapStart = true alone adds
     * only overlapStart=true.
     */
    @GET("channels/{channelId}/epgentries")
    fun getChannelEpgEntries(
        @Path("channelId")
        channelId: Int,
        @Query("start")
        start: String,
        @Query("end")
        end: String,
        @Query("overlapStart")
        overlapStart: Boolean? = null,
        @Query("overlapEnd")
        overlapEnd: Boolean? = null
    ): Observable<List<ProgramEntry.Epg>>

    /**
     * Sends the same request as getChannelEpgEntries, with only the Rx type changed. The two
     * declarations are independent, so editing one leaves the other as is.
     */
    @GET("channels/{channelId}/epgentries")
    fun getChannelEpgEntriesAsSingle(
        @Path("channelId")
        channelId: Int,
        @Query("start")
        start: String,
        @Query("end")
        end: String,
        @Query("overlapStart")
        overlapStart: Boolean? = null,
        @Query("overlapEnd")
        overlapEnd: Boolean? = null
    ): Single<List<ProgramEntry.Epg>>

    /**
     * eventId is a string path segment that Retrofit percent-encodes. This call steps forward from
     * that entry, and the prev call below steps back.
     */
    @GET("channels/{channelId}/epgentries/{eventId}/next")
    fun getChannelEpgEntryNext(
        @Path("channelId")
        channelId: Int,
        @Path("eventId")
        eventId: String
    ): Single<ProgramEntry.Epg>

    @GET("channels/{channelId}/epgentries/{eventId}/prev")
    fun getChannelEpgEntryPrev(
        @Path("channelId")
        channelId: Int,
        @Path("eventId")
        eventId: String
    ): Single<ProgramEntry.Epg>

    @GET("channels/{channelId}/epgentries/{eventId}/overview")
    fun getChannelEpgEntryOverview(
        @Path("channelId")
        channelId: Int,
        @Path("eventId")
        eventId: String
    ): Single<ProgramEntry.Epg>

    /**
     * Unlike overview, which returns a full ProgramEntry.Epg, details returns only the nested
     * Details type.
     */
    @GET("channels/{channelId}/epgentries/{eventId}/details")
    fun getChannelEpgEntryDetails(
        @Path("channelId")
        channelId: Int,
        @Path("eventId")
        eventId: String
    ): Single<ProgramEntry.Epg.Details>

    @GET("channels/{channelId}/epgentries/{eventId}/episodes")
    fun getChannelEpgEntryEpisodes(
            @Path("channelId")
            channelId: Int,
            @Path("eventId")
            eventId: String
    ): Single<ProgramEntry.EpisodesProxy>
}
