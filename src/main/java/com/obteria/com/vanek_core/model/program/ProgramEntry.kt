/*
 * Models one program-guide entry read from JSON by Jackson: a channel name, a sort order and an
 * Epg with the broadcast's timing, ratings, series data, emission rights and details. An Epg that
 * carries a fallback program builds a copy of itself with the fallback's id and rights and links
 * the copy back to itself through parentProgram. Assigning recordingMapping matches each mapping
 * against the channel or its sub-channel and derives the recording type, job id and
 * series-schedule flags, so channel must be set before recordingMapping. The remaining members
 * compute end time, progress, playback rights and the text shown for dates, durations, episodes
 * and ratings.
 */
package com.obteria.com.vanek_core.model.program

import android.content.Context
import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.IContentType
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.EmissionRights
import com.obteria.com.vanek_core.utils.encodeUrl
import com.obteria.com.vanek_core.utils.toDateTime
import com.obteria.com.vanek_core.utils.Util
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Unknown JSON keys are ignored. searchOrder comes from "order" and is what getSorter returns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.ALWAYS)
data class ProgramEntry(
    @JsonProperty("ch")
    var channel: String = "",
    @JsonProperty("epg")
    var epg: Epg,
    @JsonProperty("order")
    val searchOrder: Int? = 0
) : Serializable, IContentType {


    /**
     * Parsed from the "epg" object. The id stays a string in JSON and is exposed as a number
     * through id, and rights is an integer that init turns into EmissionRights.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    open class Epg(
        @JsonProperty("id")
        private val _id: String?,
        @JsonProperty("start")
        val startDate: Date = Date(),
        @JsonProperty("dur")
        val duration: Int,
        @JsonProperty("pRat")
        val parentalRating: Int? = -1,
        val name: String?,
        val subname: String?,
        val year: String?,
        @JsonProperty("img")
        val img: String?,
        @JsonProperty("shortDesc")
        val shortDescription: String?,
        val series: Series? = null,
        val  rights: Int? = null,
        var details: Details? = null,
        @JsonProperty("fallbackProgram")
        val _fallbackProgram: FallbackEpg? = null
    ) : Serializable {

        /**
         * Set only by the recordingMapping setter: Single for a mapping that lists this event id,
         * Series for a series schedule that covers this program.
         */
        enum class RecordingType : Serializable{
            None,
            Single,
            Series
        }

        /**
         * Stays null when rights is null, and then every is...Allowed check returns true.
         */
        private var emissionRights: EmissionRights? = null

        /**
         * A numeric string such as "123" gives 123u, while a null or non-numeric id gives 0u, so
         * all such programs share id 0.
         */
        @Suppress("EqualsOrHashCode")
        val id : ULong get() = _id?.toULongOrNull() ?: 0u

        /**
         * Must be assigned before recordingMapping, because the setter compares mapping channel
         * names with this channel's systemName and its sub-channel's systemName and does not
         * re-run when channel changes.
         */
        var channel: ChannelData? = null

        /**
         * Built while the object is being constructed, after the constructor properties
         * fromFallbackEPG reads are set. The copy receives no fallback program of its own, so
         * construction does not recurse.
         */
        var fallbackEPG: Epg? = if(_fallbackProgram != null) fromFallbackEPG(this, _fallbackProgram) else null

        /**
         * Set by the owning Epg's init on its fallback copy, so the copy can reach the program it
         * was derived from.
         */
        var parentProgram: Epg? = null

        var recordingType = RecordingType.None

        /**
        Indicates if this episode is recorded original or from a sub channel.
         **/
        var isRecordingFromSubChannel: Boolean = false

        /**
         * True when the matched mapping marks this program's series as active, and false when no
         * mapping matches.
         */
        var isActiveSeriesSchedule: Boolean = false

        /**
         * -1 means a mapping matched but held no job id for this event; null means no mapping set
         * it.
         */
        var mappingJobId: Int? = null

        /**
         * Each assignment first resets the four derived fields, then checks every mapping in list
         * order, so a later matching mapping overwrites values from an earlier one. A null or
         * empty list leaves everything reset.
         */
        var recordingMapping: List<RecordingMapping>? = null
            set(mappping) {
                recordingType = RecordingType.None
                isRecordingFromSubChannel = false
                isActiveSeriesSchedule = false
                mappingJobId = null
                mappping?.forEach { m ->
                    if (m.chName != null && m.chName == this.channel?.systemName) {
                        isRecordingFromSubChannel = false
                        isActiveSeriesSchedule =
                            m.seriesIdsMapping?.get(this.series?.id)?.active ?: false
                        if (m.seriesIdsMapping?.containsKey(this.series?.id) == true) {
                            // For a series schedule whose timestamp is before this program's
                            // start, the job id is read even if missing (giving -1). Otherwise it
                            // is taken only when the event is explicitly listed, and mappingJobId
                            // keeps its earlier value if not.
                            if (startDate.after(m.timestamp)) {
                                mappingJobId = m.seriesIdsMapping[this.series?.id]?.eventIds?.get(
                                    this.id
                                ) ?: -1
                            } else if (m.seriesIdsMapping[series?.id]?.eventIds?.containsKey(
                                    this.id
                                ) == true
                            ) {
                                mappingJobId = m.seriesIdsMapping[series?.id]?.eventIds?.get(
                                    this.id
                                ) ?: -1
                            }
                            // Example: an active series mapping with a timestamp before the start
                            // and no entry for this id gives Series with job id -1. An inactive
                            // one with the start before the timestamp and no entry gives None.
                            recordingType =
                                if ((startDate.after(m.timestamp) == true && m.seriesIdsMapping[this.series?.id]?.active == true) || m.seriesIdsMapping[this.series?.id]?.eventIds?.containsKey(
                                        this.id
                                    ) == true
                                ) RecordingType.Series else RecordingType.None
                        } else if (m.eventIds?.containsKey(this.id) == true) {
                            recordingType = RecordingType.Single
                            mappingJobId = m.eventIds[this.id] ?: -1
                        }

                    } else if (m.chName != null && m.chName == this.channel?.subChannel?.systemName) {
                        isRecordingFromSubChannel = true
                        isActiveSeriesSchedule =
                            m.seriesIdsMapping?.get(this.fallbackEPG?.series?.id)?.active
                                ?: false
                        if (m.seriesIdsMapping?.containsKey(this.fallbackEPG?.series?.id) == true) {
                            if (fallbackEPG?.startDate?.after(m.timestamp) == true) {
                                mappingJobId = m.seriesIdsMapping[this.series?.id]?.eventIds?.get(
                                    this.fallbackEPG?.id ?: 0
                                ) ?: -1
                            } else if (m.seriesIdsMapping[fallbackEPG?.series?.id]?.eventIds?.containsKey(
                                    this.fallbackEPG?.id
                                ) == true
                            ) {
                                mappingJobId = m.seriesIdsMapping[fallbackEPG?.series?.id]?.eventIds?.get(
                                    this.fallbackEPG?.id ?: 0
                                ) ?: -1
                            }
                            recordingType =
                                if ((this.fallbackEPG?.startDate?.after(m.timestamp) == true && m.seriesIdsMapping[this.fallbackEPG?.series?.id]?.active == true)
                                    || m.seriesIdsMapping[this.fallbackEPG?.series?.id]?.eventIds?.containsKey(
                                        this.fallbackEPG?.id
                                    ) == true
                                ) RecordingType.Series else RecordingType.None
                        } else if (m.eventIds?.containsKey(this.fallbackEPG?.id) == true) {
                            recordingType = RecordingType.Single
                            mappingJobId = m.eventIds[this.fallbackEPG?.id ?: 0] ?: -1
                        }
                    }
                }
                // Stored only after the derived fields are computed.
                field = mappping
            }

        /**
         * Runs after the property initializers above, so fallbackEPG already exists here. The
         * rights integer is passed as its binary digits, for example 5 becomes "101".
         */
        init {
            emissionRights = rights?.let {
                EmissionRights(Integer.toBinaryString(rights))
            }

            fallbackEPG?.parentProgram = this

        }

        /**
         * Copies every field of epg except id and rights, which come from the fallback. The result
         * has no fallback program, and its channel and recording state start unset.
         */
        private fun fromFallbackEPG(epg: Epg, fallbackEpg: FallbackEpg): Epg {
            return Epg(
                fallbackEpg._id,
                epg.startDate,
                epg.duration,
                epg.parentalRating,
                epg.name,
                epg.subname,
                epg.year,
                epg.img,
                epg.shortDescription,
                epg.series,
                fallbackEpg.rights,
                epg.details
            )
        }

        /**
         * Duration is in seconds. For example, a start of 20:00 with duration 5400 ends at 21:30.
         * A new Date is built on each access.
         */
        val endDate: Date get() {
            return Date().apply {
                time = startDate.time + (duration * 1000)
            }
        }

        /**
         * These four checks delegate to EmissionRights and allow everything when no rights were
         * sent.
         */
        fun isLiveAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkLive(deviceType) ?: true

        fun isReplayAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkReplay(deviceType) ?: true

        fun isInstantRestartAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkInstantRestart(deviceType) ?: true

        fun isNPVRAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkNpvr(deviceType) ?: true

        /**
         * Both bounds are strict, so the program does not count as current at the exact start or
         * end instant.
         */
        val isActualProgram: Boolean get() {
            val currentTime = DateTime.now()
            return toDateTime(startDate) < currentTime && currentTime < toDateTime(endDate)
        }

        /**
        Compares two epg elements by id and start date.
        @return true if elements are the same else false.
         **/
        override fun equals(other: Any?): Boolean {

            // A fallback copy usually has a different id, so it does not equal its parent even
            // though its start date is the same.
            if(other !is Epg)
                return false
            return other.id == this.id && other.startDate == this.startDate
        }

        /**
         * Uses the same two fields as equals, so equal programs hash alike.
         */
        override fun hashCode(): Int = 31 * id.hashCode() + startDate.hashCode()

        /**
         * Returns an empty string for a null or empty img, and otherwise the URL-encoded path.
         */
        val image: String get() = if (img.isNullOrEmpty()) "" else encodeUrl(
            img
        )

        /**
         * A new formatter is built on every call, using German locale conventions and the default
         * time zone.
         */
        val startTimeFormatted: String get() =
            SimpleDateFormat("HH:mm", Locale.GERMANY).format(startDate)


        fun getEndTimeFormatted(): String =
            SimpleDateFormat("HH:mm", Locale.GERMANY).format(endDate)


        /**
         * With a view, formatting is delegated to Util.getFormattedDate using the view's context.
         * Without one, the fixed "dd.MM.yyyy, HH:mm" pattern is used, and withWeekDay has no
         * effect.
         */
        fun getStartDateFormatted(view: View? = null, withWeekDay: Boolean = false)  : String =
            view?.let {Util.getFormattedDate(view.context, startDate.time, true, withWeekDay) }
                ?: kotlin.run { SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY).format(startDate)}

        val startDateFormatted: String get() = getStartDateFormatted(null)


        fun getStartDateFormattedShort(): String =
            SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(startDate)

        /**
         * Truncates rather than rounds: 5399 seconds gives "89".
         */
        val durationInMin: String get() = (duration / 60).toString()

        fun getDurationFormatted(inMin: Boolean = false, showOnlyInMinutes: Boolean = false): String {
            // Rounds to the nearest minute, with exactly 30 seconds rounding up. For example, 5430
            // s gives 91 minutes, shown as "1h 31m", or "91m" when showOnlyInMinutes is set. 3600
            // s gives "1h" with no minute part.
            val minutesLong = ((duration % 60) >= 30)
            var minutes = (duration / 60)
            if (minutesLong) minutes += 1
            val unit = if (inMin) "min" else "m"
            return if (minutes >= 60 && showOnlyInMinutes.not()) {
                (minutes % 60).let {
                    return if (it == 0) {
                        "${minutes / 60}h"
                    } else {
                        "${minutes / 60}h $it$unit"
                    }
                }
            } else {
                "$minutes$unit"
            }
        }

        /**
         * Returns 100 if the program is finished, -1 if it is not running.
         * @return the percent value of running program
         */
        fun currentDurationInPercent(): Int {
            // Elapsed whole seconds strictly between 0 and duration give a truncated percent: 900
            // of 3600 gives 25. Before the start, including the first second, it returns -1, and
            // after endDate it returns 100.
            val now = Calendar.getInstance().timeInMillis
            val seconds = (now - startDate.time) / 1000
            return if (seconds in 1..duration - 1) {
                (seconds * 100 / duration).toInt()
            } else {
                if (endDate.time < Calendar.getInstance().timeInMillis) {
                    return 100
                }
                -1
            }
        }

        /**
        Returns the time elapsed since the program start.
         **/
        fun getProgress(): Duration {
            // Negative before the program starts, and it keeps growing after the end.
            return Duration.millis(DateTime.now().millis - startDate.time)
        }

        /**
        Elapsed part of the running program as a fraction of its duration,
         100 if the program is finished, otherwise -1.
         **/
        val currentDurationAsFloat: Float
            get() {
                val now = DateTime.now()
                val seconds = (now.millis - (startDate.time)) / 1000f
                // While running it returns a fraction, for example 900 s of 3600 gives 0.25, but
                // the finished value is 100f, so callers must tell the two scales apart.
                return if (seconds > 1f && seconds <= duration) {
                    seconds / duration
                } else {
                    if (endDate.time < Calendar.getInstance().timeInMillis) return 100f
                    -1f
                }
            }

        /**
         * relay is printed as the season and number as the episode, each zero-padded to at least
         * two digits. relay 2 and number 5 give "S02 E05"; relay 0 omits the season and gives
         * "E05". Returns null when there is no series.
         */
        fun getSeriesText(context: Context, semicolonStyle: Boolean = true): String? {
            return series?.let {
                val episode = it.number.toString().padStart(2, '0')
                val season = it.relay.toString().padStart(2, '0')
                if (it.relay > 0) {
                    if (semicolonStyle) {
                        "S${season} E$episode"
                    } else {
                        "${context.resources.getString(R.string.season)} $season, ${context.getString(R.string.episode)} $episode"
                    }
                } else {
                    if (semicolonStyle) {
                        "E$episode"
                    } else {
                        "${context.getString(R.string.episode)} $episode"
                    }
                }
            }
        }

        /**
         * An adult channel always shows the adult-locked text, whatever the rating. Otherwise a
         * null rating or one of 0 or less gives the not-rated text, and a positive rating is
         * inserted into the short rating string.
         */
        fun getFskText(context: Context): String {
            val isAdultChannel = channel?.adult ?: false
            return if (isAdultChannel) context.getString(R.string.adult_locked_content) else {
                (parentalRating ?: -1).let {
                    return if (it > 0) {
                        context.getString(
                            R.string.parental_rating_short,
                            it.toString()
                        )
                    } else {
                        context.getString(R.string.not_parental_rating_short)
                    }
                }
            }
        }

        /**
         * Same padding and season rule as getSeriesText, with a bar separator: "S02 | E05".
         */
        fun getSeriesTextForWidget(context: Context): String? {
            return series?.let {
                val episode = it.number.toString().padStart(2, '0')
                val season = it.relay.toString().padStart(2, '0')
                if (it.relay > 0)
                    "S${season} | E$episode"
                else
                    "E${episode}"
            }
        }

        /**
         * id is the key looked up in each mapping's seriesIdsMapping.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        data class Series(
            @JsonProperty("id")
            val id: Int,
            @JsonProperty("relay")
            val relay: Int,
            @JsonProperty("count")
            val count: Int,
            @JsonProperty("numb")
            val number: Int,
            @JsonProperty("name")
            val name: String?
        ) : Serializable {
        }

        /**
         * The raw image list is private and is exposed only URL-encoded through imageList.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(value = JsonInclude.Include.ALWAYS)
        data class Details(
            @JsonProperty("desc")
            val description: String?,
            @JsonProperty("image")
            private val image: List<String>?,
            @JsonProperty("cat")
            val category: String?,
            @JsonProperty("genre")
            val genre: String?,
            @JsonProperty("actors")
            val actors: List<String>? = null,
            @JsonProperty("presenter")
            val presenter: List<String>? = null,
            @JsonProperty("director")
            val director: List<String>? = null,
            @JsonProperty("author")
            val author: List<String>? = null,
            @JsonProperty("music")
            val music: List<String>? = null,
            @JsonProperty("camera")
            val camera: List<String>? = null,
            @JsonProperty("production")
            val production: List<String>? = null,
            @JsonProperty("guest")
            val guest: List<String>? = null,
            @JsonProperty("producer")
            val producer: List<String>? = null,
            @JsonProperty("cutter")
            val cutter: List<String>? = null
        ) : Serializable {

            /**
             * Returns a combination of category and genre as one string.
             * separated by a dash.
             */
            val detailTextGenreCategory: String by lazy {
                // Computed once on first access. Category "Film" and genre "Drama" give "Film -
                // Drama". If either is null only the other is shown, and if both are null the
                // result is empty.
                var textResult = ""
                category?.let {
                    textResult += it
                }

                genre?.let {
                    textResult += if (textResult.isNotEmpty()) " - " else ""
                    textResult += it
                }

                textResult
            }

            /**
             * Returns a new list with the encoded image urls.
             */
            val imageList: List<String> get() = ArrayList<String>().apply {

                // Builds a new list on each access. A null image list yields an empty list.
                image?.forEach {
                    this.add(encodeUrl(it))
                }
            }

            /**
             * Pairs a string resource id for the caption with its names, in a fixed order starting
             * with actors. Null lists are skipped but empty lists are kept. Computed once.
             */
            val personsByCategory: List<Pair<Int, List<String>>> by lazy {

                val personCategories = ArrayList<Pair<Int, List<String>>>()

                actors?.let {
                    personCategories.add(Pair(R.string.actors, it))
                }

                director?.let {
                    personCategories.add(Pair(R.string.direction, it))
                }

                author?.let {
                    personCategories.add(Pair(R.string.program_author_caption, it))
                }

                music?.let {
                    personCategories.add(Pair(R.string.program_music_caption, it))
                }

                camera?.let {
                    personCategories.add(Pair(R.string.program_camera_caption, it))
                }

                production?.let {
                    personCategories.add(Pair(R.string.production, it))
                }

                producer?.let {
                    personCategories.add(Pair(R.string.program_producer_caption, it))
                }

                cutter?.let {
                    personCategories.add(Pair(R.string.program_cutter_caption, it))
                }

                guest?.let {
                    personCategories.add(Pair(R.string.program_guest_caption, it))
                }

                presenter?.let {
                    personCategories.add(Pair(R.string.program_presenter_caption, it))
                }

                personCategories
            }
        }
    }

    /**
     * Holds only the id and rights the sub-channel uses for this program. Everything else is
     * copied from the owning Epg by fromFallbackEPG.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    open class FallbackEpg(
        @JsonProperty("id")
        val _id: String?,
        val rights: Int?
    ) : Serializable {

        private var emissionRights: EmissionRights? = null

        /**
         * This uses the same parsing as Epg.id: a null or non-numeric id becomes 0.
         */
        // Ignored by Jackson: the Kotlin module names this getter "id" too, which clashed with _id.
        @get:JsonIgnore
        val id : ULong get() = _id?.toULongOrNull() ?: 0u


        /**
         * Uses the same binary-string conversion as Epg's init.
         */
        init {
            emissionRights = rights?.let {
                EmissionRights(Integer.toBinaryString(rights))
            }
        }
    }


    /**
     * Groups a series' episodes into past, current and future, each of which may be absent in the
     * JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    data class EpisodesProxy(
        @JsonProperty("past")
         val pastProgramEpisodes: List<Epg>?,
        @JsonProperty("current")
         val currentEpisode: Epg?,
        @JsonProperty("future")
         val futureProgramEpisodes: List<Epg>?
    )

    /**
     * A missing "order" value sorts as 0.
     */
    override fun getSorter(): Int {
        return searchOrder ?: 0
    }

}
