package com.obteria.com.vanek_core.model.movie

import androidx.lifecycle.MutableLiveData
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.util.Date
import org.joda.time.DateTime

/**
 * genres holds genre ids (numbers arrive as strings); genreStrings is filled with their names by
 * the view models and never comes from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Movie(
    val id: Int,
    val year: String? = null,
    val genres: List<String> = emptyList()
) {
    var details: Detail? = null

    @JsonIgnore
    val genreStrings: MutableList<String> = mutableListOf()

    private val onWatchList = MutableLiveData(false)

    /**
     * Starts false; the view models set it once they know the watchlist.
     */
    fun isOnWatchList(): MutableLiveData<Boolean> = onWatchList

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    data class Detail(
        val until: Date? = null,
        val images: List<String>? = null
    ) {
        /**
         * End of availability as "dd.MM.yyyy" in the device time zone; empty without a date.
         */
        @get:JsonIgnore
        val untilDateFormatted: String
            get() = until?.let { DateTime(it).toString("dd.MM.yyyy") } ?: ""
    }
}
