/*
 * Jackson-bound summary of one recorded series: constructor parameters take JSON keys such as id,
 * chName and lastRec, unknown keys are ignored and null fields are still written out. Getters
 * built on these fields turn raw image paths into URL-encoded strings and the last recording date
 * into display text, and they recompute on every access.
 */
package com.obteria.com.vanek_core.model.recording

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.utils.encodeUrl
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class RecordingSeries(
    @param:JsonProperty("id") val jobId: Int,
    @param:JsonProperty("chName") val channelName: String?,
    @param:JsonProperty("name") val name: String?,
    // number of recordings
    @param:JsonProperty("count") val count: Int,
    // season number
    @param:JsonProperty("season") val season: Int,
    // last episode recording date
    @param:JsonProperty("lastRec") val lastRecordingDate: Date?,
    // number of unwatched episodes
    @param:JsonProperty("unwatched") val unwatchedCount: Int,
    // series poster image
    @param:JsonProperty("img") val img: String?,
    // series poster images list
    @param:JsonProperty("images") val imgList: List<String>?
) : Serializable {
    /**
     * Null or empty img gives "", so callers never see null, while any other value goes through
     * encodeUrl.
     */
    val image: String get() = img?.let { if (it.isNotEmpty()) encodeUrl(it) else "" } ?: ""
    /**
     * Null stays null; empty entries become "" so positions still match imgList.
     */
    val imageList: List<String>? get() = imgList?.map { if (it.isNotEmpty()) encodeUrl(it) else "" }

    /**
     * A null date gives ""; otherwise the German-locale pattern prints, e.g. "05.03.", year, ",
     * 21:30", or drops the time when withTime is false.
     */
    fun getDateFormatted(withTime: Boolean = true): String =
            lastRecordingDate?.let { SimpleDateFormat(if (withTime) "dd.MM.yyyy, HH:mm" else "dd.MM.yyyy", Locale.GERMANY).format(it) } ?: ""
}
