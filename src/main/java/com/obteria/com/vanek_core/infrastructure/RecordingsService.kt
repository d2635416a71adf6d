/*
 * Declares a Retrofit HTTP client for a recordings backend, where each method maps to one endpoint
 * under "recordings/" and returns an RxJava Single that emits one result or one error. Nested data
 * classes are the request and response bodies; the add methods post a proxy object and get back a
 * RecordingJobId, which the path-based get, watchtime and delete calls then take as jobId. Calls
 * returning Response<Void> hand the raw HTTP response to the caller instead of a parsed body.
 */
package com.obteria.com.vanek_core.infrastructure

import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import io.reactivex.Single
import org.joda.time.DateTime
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RecordingsService {
    /**
     * Response body shared by all three POST add calls; its jobId is the value later passed as the
     * {jobId} path segment.
     */
    data class RecordingJobId(val jobId: Int)
    data class RecordingSeriesSchedule(val channel: String, val seriesId: Int)
    data class EventRecordingProxy(val channelId: Int, val eventId: String)
    data class SeriesRecordingProxy(val channelId: Int, val eventId: String)

    /**
     * Body for a recording defined by channel, start time and duration rather than by an existing
     * event id.
     */
    data class ManualRecordingProxy(
            val channelId: Int, val title: String,
            @JsonSerialize(using = JsonSerializer::class)
            val start: DateTime, val dur: Int, val subtitle: String,
            val desc: String)

    data class WatchedSeconds(val watched: Int)

    /**
     * Each constant carries the lowercase string stored in content.
     */
    enum class ContentType(val content: String) {
        CONTENT("content"),
        SCHEDULE("schedule"),
        SERIESOVERVIEW("series"),
    }

    @GET("recordings/single")
    fun getRecordings(
            @Query("type") type: String? = null, @Query("count") count: Int? = null,
            @Query("lastId") lastId: Int? = null,
    ): Single<List<Recording>>

    @GET("recordings/series")
    fun getRecordingsSeries(
            @Query("count") count: Int? = null, @Query("lastId") lastId: Int? = null,
            @Query("includeError") includeError: Boolean? = null,
            @Query("splitSeason") splitSeason: Boolean? = null,
    ): Single<List<RecordingSeries>>

    @GET("recordings/widget-data")
    fun getRecordingsForWidgetData(@Query("pvrType") pvrType: Int? = null): Single<List<Recording>>

    @GET("recordings/series/{jobId}/episodes")
    fun getRecordingsOfSeries(
            @Path("jobId") jobId: Int,
            @Query("season") season: Int? = null,
    ): Single<List<Recording>>

    @GET("recordings/mapping")
    fun getRecordingsMapping(): Single<List<RecordingMapping>>

    @GET("recordings/single/{jobId}")
    fun getRecording(@Path("jobId") jobId: Int): Single<Recording>

    @GET("recordings/single/{jobId}/details")
    fun getRecordingDetails(@Path("jobId") jobId: Int): Single<ProgramEntry.Epg.Details>

    @GET("recordings/space")
    fun getRecordingSpace(@Query("includeError") includeError: Boolean? = null): Single<RecordingSpace>

    @POST("recordings/single")
    fun addRecording(@Body event: EventRecordingProxy): Single<RecordingJobId>

    @POST("recordings/manual")
    fun addRecordingManual(@Body record: ManualRecordingProxy): Single<RecordingJobId>

    @POST("recordings/series")
    fun addRecordingsSeries(@Body event: SeriesRecordingProxy): Single<RecordingJobId>

    /**
     * With Response<Void>, a non-2xx status still arrives as a successful emission, so callers
     * must check the status code themselves.
     */
    @POST("recordings/single/{jobId}/watchtime")
    fun addRecordingWatchtime(
            @Path("jobId") jobId: Int,
            @Body watchTime: WatchedSeconds,
    ): Single<Response<Void>>

    @HTTP(method = "DELETE", path = "recordings/single/{jobId}", hasBody = true)
    fun deleteRecording(@Path("jobId") jobId: Int): Single<Response<Void>>

    @HTTP(method = "DELETE", path = "recordings/series/{jobId}/job", hasBody = true)
    fun deleteRecordingSeriesJob(@Path("jobId") jobId: Int): Single<Response<Void>>

    /**
     * When season is null the query parameter is omitted and only the jobId path segment
     * identifies the target.
     */
    @HTTP(method = "DELETE", path = "recordings/series/{jobId}/episodes", hasBody = true)
    fun deleteRecordingsOfSeries(@Path("jobId") jobId: Int,
                                 @Query("season") season: Int? = null): Single<Response<Void>>

    /**
     * The series to remove is sent in the request body as a channel and seriesId pair, not as a
     * path segment.
     */
    @HTTP(method = "DELETE", path = "recordings/seriesSchedule", hasBody = true)
    fun deleteRecordingSeriesSchedule(
            @Body schedule: RecordingSeriesSchedule,
    ): Single<Response<Void>>
}
