/*
 * Loads program guide entries from the remote services and attaches the matching channel object
 * and the current recording mapping to each entry before passing it to callers. Each public member
 * combines one service request with channel data from ChannelDataRepository and, for TV, the
 * recording mapping subject of RecordingRepository. It then changes the returned entries in place
 * and emits that same list. Observable variants combine the live subjects and emit again when a
 * source changes, while Single variants wrap the subjects with toSingle and read their value once,
 * when the request succeeds. Day-range queries turn a Date into UTC strings with minute precision,
 * and a per-channel, per-day map is checked before a channel's day range is fetched.
 */
package com.obteria.com.vanek_core.model.program

import android.util.Log
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.EpgEntriesService
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.toSingle
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TreeMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The class is a singleton, so the day cache below is shared by every place that injects it within
 * its component.
 */
@Singleton
class ProgramRepository @Inject constructor(private val apiService: EpgEntriesService,
                                            private val channelsService: ChannelService,
                                            private val channelDataRepository: ChannelDataRepository,
                                            private val recordingRepository: RecordingRepository
                                            ) {

    /**
     * Caches program schedule for channel by day: ChannelId -> [DayTimestamp -> ProgramEntries]
     */
    private val cachedChannelProgram = mutableMapOf<Int, TreeMap<String, List<ProgramEntry.Epg>>>()

    /**
     * Formats the instant in UTC to minute precision, so seconds and milliseconds are dropped and
     * the result ends in a literal Z. A new formatter is built on each call.
     */
    private fun getISO8601DateString(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    //TODO: Clarify behavior and use datetimezones correctly
    private fun getStartOfDate(start: Date): String = Calendar.getInstance().apply{
        // The fields are reset in the default time zone, so local midnight is what gets formatted.
        // For example, with a UTC+1 default zone, 15:30 local becomes 00:00 local, which is sent
        // as 23:00Z on the previous day. Milliseconds are not cleared, but the format drops them.
        time = start
        set(Calendar.HOUR_OF_DAY,0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }.time.let(::getISO8601DateString)

    //TODO: Clarify behavior and use datetimezones correctly
    private fun getEndOfDate(end: Date): String = Calendar.getInstance().apply{
        // Uses the same reset as getStartOfDate and then steps one day forward, so the start and
        // end strings built from one Date span exactly one local calendar day.
        time = end
        set(Calendar.HOUR_OF_DAY,0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        // Calendar.add rolls the month and year over, so the last day of a month gives the first
        // day of the next month at local midnight.
        add(Calendar.DATE, 1)
    }.time.let(::getISO8601DateString)

    /**
     * The overview request supplies the entry, while the channel list and recording mapping are
     * read from the subjects' current values at the moment that request succeeds. This lookup
     * searches allChannels, whereas the next and previous lookups search only tvChannels.
     */
    fun getProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> {
        Log.e("ProgramRepo", "getProgramEntry = channelId = $channelId, eventId = $eventId")
        // toSingle wraps each subject object itself, so the combiner receives the subject rather
        // than an emission and reads .value. A subject with no value yet gives a null channel and
        // a null mapping instead of waiting.
        return Single.zip(
            channelsService.getChannelEpgEntryOverview(channelId, eventId.toString()),
            channelDataRepository.allChannels.toSingle(),
            recordingRepository.recordingMappingSubject.toSingle(),
            Function3 { epg, channelList, recordingList ->
                epg.apply {
                    // A channel id may belong to a top-level channel or to a nested sub-channel. A
                    // top-level match wins, and only when none exists is the owning channel's
                    // subChannel object assigned. If nothing matches, channel is left null.
                    channel = channelList.value?.firstOrNull { epgEntryChannel -> epgEntryChannel.id == channelId } ?: channelList.value?.firstOrNull { epgEntryChannel->
                        epgEntryChannel.subChannel?.id == channelId
                    }?.subChannel
                    recordingMapping = recordingList.value
                }
            }
        )
    }

    /**
     * Passes the request straight to the service and adds no channel or recording data.
     */
    fun getProgramEntryDetails(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg.Details> = channelsService
        .getChannelEpgEntryDetails(channelId, eventId.toString())


    /**
     * Streams what is on now for TV channels, and emits again whenever the entries, the TV channel
     * list or the recording mapping emit.
     */
    fun programNow(): Observable<List<ProgramEntry>> {
        // load the recording mapping if it has not been fetched yet
        if (recordingRepository.recordingMappingSubject.value == null) {
            // combineLatest emits nothing until every source has produced a value. The recording
            // subject is therefore filled first when empty; otherwise the now list would never
            // appear.
            recordingRepository.fetchRecordingMapping(0L)
        }
        // combineLatest reuses the latest entry list on each emission, so a channel or mapping
        // change alters the same entry objects that earlier subscribers already hold.
        return Observable.combineLatest(
            apiService.getEpgEntriesNow(),
            channelDataRepository.tvChannels,
            recordingRepository.recordingMappingSubject,
            Function3 { tvChannels, channelsList, recordingList ->
                tvChannels.forEach { epgEntryChannel ->
                    val matchingEpgChannel = channelsList.firstOrNull { it.systemName == epgEntryChannel.channel } ?:
                                                    channelsList.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                    // Entries are matched by systemName against the entry's channel string, first
                    // on top-level channels and then on their sub-channels. For example, an entry
                    // naming a system name that exists only as channel A's sub-channel gets
                    // A.subChannel.
                    epgEntryChannel.epg.apply {
                        channel = matchingEpgChannel
                        recordingMapping = recordingList
                    }
                }
                tvChannels
            }
        )
    }

    /**
     * Radio counterpart of programNow. It matches only the top-level systemName, not sub-channels,
     * and sets no recording mapping, so entries keep whatever recordingMapping they already had.
     */
    fun programNowRadio(): Observable<List<ProgramEntry>> = Observable.combineLatest(
        apiService.getEpgEntriesNow(),
        channelDataRepository.radioChannels,
        BiFunction { tvChannels, channelsList ->
            tvChannels.forEach { epgEntryChannel ->
                val matchingEpgChannel = channelsList.firstOrNull { it.systemName == epgEntryChannel.channel }
                epgEntryChannel.epg.apply {
                    channel = matchingEpgChannel
            } }
            tvChannels
        }
    )

    /**
     * One-shot radio variant. Unlike programNowRadio, it also falls back to sub-channel system
     * names, and it still leaves recordingMapping unset.
     */
    fun programNowRadioAsSingle(): Single<List<ProgramEntry>> = Single.zip(
        apiService.getEpgEntriesNowAsSingle(),
        channelDataRepository.radioChannels.toSingle(),
        BiFunction { tvChannels, channelsList ->
            tvChannels.forEach { epgEntryChannel ->
                val matchingEpgChannel = channelsList.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                epgEntryChannel.epg.apply {
                    channel = matchingEpgChannel
                } }
            tvChannels
        }
    )

    /**
     * One-shot form of programNow. It does not trigger fetchRecordingMapping, so an empty
     * recording subject gives the entries a null mapping.
     */
    fun programNowAsSingle(): Single<List<ProgramEntry>> = Single.zip(
        apiService.getEpgEntriesNowAsSingle(),
        channelDataRepository.tvChannels.toSingle(),
        recordingRepository.recordingMappingSubject.toSingle(),
        Function3 { tvChannels, channelsList, recordingList ->
        tvChannels.forEach { epgEntryChannel ->
            val matchingEpgChannel = channelsList.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
            epgEntryChannel.epg.apply {
                channel = matchingEpgChannel
                recordingMapping = recordingList.value
            }
        }
        tvChannels
         }
    )

    /**
     * Because this is a getter, each read builds a new Single and sends a new service request. It
     * attaches channels and the mapping in the same way as programNowAsSingle, but for the
     * following entries.
     */
    val programNextAsSingle: Single<List<ProgramEntry>>
        get() = Single.zip(
            apiService.getEpgEntriesNextAsSingle(),
            channelDataRepository.tvChannels.toSingle(),
            recordingRepository.recordingMappingSubject.toSingle(),
            Function3 { tvChannels, channelsList, recordingList ->
                 tvChannels.forEach { epgEntryChannel ->
                      val matchingEpgChannel = channelsList.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                      epgEntryChannel.epg.apply {
                       channel = matchingEpgChannel
                       recordingMapping = recordingList.value
                   }
                }
                tvChannels
             }
        )

    /**
     * One-shot next entries for radio, matched on top-level and then sub-channel system names,
     * with no recording data.
     */
    val programRadioNextAsSingle: Single<List<ProgramEntry>>
        get() = Single.zip(
            apiService.getEpgEntriesNextAsSingle(),
            channelDataRepository.radioChannels.toSingle(),
            BiFunction { tvChannels, channelsList ->
                tvChannels.forEach { epgEntryChannel ->
                    val matchingEpgChannel = channelsList.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                    epgEntryChannel.epg.apply {
                        channel = matchingEpgChannel
                    } }
                tvChannels
            }
        )


    /**
     * Streaming form of the next entries for TV. combineLatest waits for the recording subject to
     * hold a value, but unlike programNow this getter does not trigger a fetch.
     */
    val programNext: Observable<List<ProgramEntry>>
        get() = Observable.combineLatest(
            apiService.getEpgEntriesNext(),
            channelDataRepository.tvChannels,
            recordingRepository.recordingMappingSubject,
            Function3 { tvChannels, channelsList, recordingList ->
                tvChannels.forEach { epgEntryChannel ->
                    val matchingEpgChannel = channelsList.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                    epgEntryChannel.epg.apply {
                        channel = matchingEpgChannel
                        recordingMapping = recordingList
                    }
                }
                tvChannels

            }
        )

        /**
         * Streaming next entries for radio. With only two sources, it emits as soon as both the
         * entries and the radio channel list have values.
         */
        val programRadioNext: Observable<List<ProgramEntry>>
            get() = Observable.combineLatest(
                apiService.getEpgEntriesNext(),
                channelDataRepository.radioChannels,
                BiFunction { tvChannels, channelsList ->
                    tvChannels.forEach { epgEntryChannel ->
                        val matchingEpgChannel = channelsList.firstOrNull { it.systemName == epgEntryChannel.channel } ?: channelsList.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                        epgEntryChannel.epg.apply {
                            channel = matchingEpgChannel
                        }
                    }
                    tvChannels

                }
            )

    /**
     * Fetches the entry after the given event on the channel and attaches a channel by searching
     * tvChannels.
     */
    fun nextProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> = Single.zip(
        channelsService.getChannelEpgEntryNext(channelId, eventId.toString()),
        channelDataRepository.tvChannels.toSingle(),
        recordingRepository.recordingMappingSubject.toSingle(),
        Function3 { epg, channelList, recordingList ->
            epg.apply {
                channel = channelList.value?.firstOrNull { epgEntryChannel -> epgEntryChannel.id == channelId } ?: channelList.value?.firstOrNull { epgEntryChannel->
                    epgEntryChannel.subChannel?.id == channelId
                }?.subChannel
                recordingMapping = recordingList.value
            }
        }
    )

    /**
     * Mirror of nextProgramEntry for the preceding entry. Both pass eventId as its decimal string,
     * because the service takes a String.
     */
    fun prevProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> = Single.zip(
        channelsService.getChannelEpgEntryPrev(channelId, eventId.toString()),
        channelDataRepository.tvChannels.toSingle(),
        recordingRepository.recordingMappingSubject.toSingle(),
        Function3 { epg, channelList, recordingList ->
            epg.apply {
                channel = channelList.value?.firstOrNull { epgEntryChannel -> epgEntryChannel.id == channelId } ?: channelList.value?.firstOrNull { epgEntryChannel->
                    epgEntryChannel.subChannel?.id == channelId
                }?.subChannel
                recordingMapping = recordingList.value
            }
        }
    )

    /**
     * Observable.zip pairs emissions by position, so a later channel-list or mapping emission is
     * used only if the service emits again. The requested range runs from local midnight to the
     * next local midnight, sent as UTC strings.
     */
    fun getProgramForWholeDay(channelId: Int, date: Date, forRadio: Boolean = false): Observable<List<ProgramEntry.Epg>> = Observable.zip(
        channelsService.getChannelEpgEntries(channelId, getStartOfDate(date), getEndOfDate(date)),
        if(forRadio) channelDataRepository.radioChannels else channelDataRepository.tvChannels,
        recordingRepository.recordingMappingSubject,
        Function3 { entryList, channelsList, recordingList ->
            entryList?.forEach { epgEntry ->
                    epgEntry.apply {
                        // Matches the id on top-level channels first, then on sub-channel ids.
                        channel = channelsList.firstOrNull { epgEntryChannel ->
                            epgEntryChannel.id == channelId
                        } ?: channelsList.firstOrNull { epgEntryChannel ->
                            epgEntryChannel.subChannel?.id == channelId
                        }?.subChannel
                        recordingMapping = recordingList
                    }
                }
            // A null list from the service skips the loop above but throws here, which ends the
            // stream with an error.
            entryList!!
        }
    )

    /**
     * Streams the whole program for one instant. The date is sent at minute precision and is not
     * rounded to a day. forRadio chooses radio or TV channels at call time.
     */
    fun getProgramForDateObservable(date: Date, forRadio: Boolean = false): Observable<List<ProgramEntry>> = Observable.combineLatest(
        apiService.getEpgEntriesForDate(getISO8601DateString(date)),
        if(forRadio) channelDataRepository.radioChannels else channelDataRepository.tvChannels,
        recordingRepository.recordingMappingSubject,
        Function3 { epgList, tvChannels, recordingList ->
            epgList.forEach { epgEntryChannel ->
                val matchingEpgChannel = tvChannels.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                epgEntryChannel.epg.apply {
                    channel = matchingEpgChannel
                    recordingMapping = recordingList
                }
            }
            epgList

        }
    )

    /**
     * One-shot form of getProgramForDateObservable. The parameter named tvChannels holds the radio
     * subject when forRadio is true.
     */
    fun getProgramForDate(date: Date, forRadio: Boolean = false): Single<List<ProgramEntry>> = Single.zip(
        apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(date)),
        if(forRadio) channelDataRepository.radioChannels.toSingle() else channelDataRepository.tvChannels.toSingle(),
        recordingRepository.recordingMappingSubject.toSingle(),
        Function3 { epgList, tvChannels, recordingList ->
            epgList.forEach { epgEntryChannel ->
                val matchingEpgChannel = tvChannels.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                epgEntryChannel.epg.apply {
                    channel = matchingEpgChannel
                    recordingMapping = recordingList.value
                }
            }
            epgList

        }
    )

    /**
     * Streams the program at 22:00 today in the default time zone. The instant is computed on each
     * read, so a read after local midnight asks for the new day.
     */
    val programLateTime2: Observable<List<ProgramEntry>>
        get() {
            // Only hour and minute are set, and the formatter drops the remaining seconds. For
            // example, at 09:41:17 local in a UTC+2 zone this gives 22:00 local, which is sent as
            // 20:00Z.
            val lateTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY,22)
                set(Calendar.MINUTE, 0)
            }

            return Observable.combineLatest(
                apiService.getEpgEntriesForDate(getISO8601DateString(lateTime.time)),
                channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject,
                Function3 { epgList, tvChannels, recordingList ->
                    epgList.forEach { epgEntryChannel ->
                        val matchingEpgChannel = tvChannels.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                        epgEntryChannel.epg.apply {
                            channel = matchingEpgChannel
                            recordingMapping = recordingList
                        }
                    }
                    epgList

                }
            )
        }

    /**
     * One-shot form of programLateTime2 for the same 22:00 local instant, with the mapping read
     * from the subject's current value.
     */
    val programLateTime: Single<List<ProgramEntry>>
        get() {
            val lateTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY,22)
                set(Calendar.MINUTE, 0)
            }
            return Single.zip(
                apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(lateTime.time)),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epgList, tvChannels, recordingList ->
                    epgList.forEach { epgEntryChannel ->
                        val matchingEpgChannel = tvChannels.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                        epgEntryChannel.epg.apply {
                            channel = matchingEpgChannel
                            recordingMapping = recordingList.value
                        }
                    }
                    epgList

                }
            )
        }

    /**
     * Streams the program for 20:15 today in local time; otherwise identical to programLateTime2.
     */
    val programPrimeTime2: Observable<List<ProgramEntry>>
        get() {
            // For example, in a UTC-5 zone, 20:15 local is 01:15Z on the next day, so the request
            // string carries the following UTC date.
            val primeTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY,20)
                set(Calendar.MINUTE, 15)
            }

            return Observable.combineLatest(
                apiService.getEpgEntriesForDate(getISO8601DateString(primeTime.time)),
                channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject,
                Function3 { epgList, tvChannels, recordingList ->
                epgList.forEach { epgEntryChannel ->
                    val matchingEpgChannel = tvChannels.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                    epgEntryChannel.epg.apply {
                        channel = matchingEpgChannel
                        recordingMapping = recordingList
                    }
                }
                epgList

            }
            )
        }

    /**
     * One-shot form of programPrimeTime2 at 20:15 local time.
     */
    val programPrimeTime: Single<List<ProgramEntry>>
        get() {
            val primeTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY,20)
                set(Calendar.MINUTE, 15)
            }
            return Single.zip(
                apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(primeTime.time)),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epgList, tvChannels, recordingList ->
                    epgList.forEach { epgEntryChannel ->
                        val matchingEpgChannel = tvChannels.value?.firstOrNull { it.systemName == epgEntryChannel.channel } ?: tvChannels.value?.firstOrNull { it.subChannel?.systemName == epgEntryChannel.channel }?.subChannel
                        epgEntryChannel.epg.apply {
                            channel = matchingEpgChannel
                            recordingMapping = recordingList.value
                        }
                    }
                    epgList

                }
            )
        }

    /**
     * Provides program for channel for the specified date.
     * Results present in the cache for the channel and day are returned directly.
     */
    fun getProgramRangeForChannel(channelId: Int, date: Date): Single<List<ProgramEntry.Epg>> {
        // The cache key is the UTC string of local midnight, so every time of day within the same
        // local day maps to the same key.
        val dateStartOfDay = getStartOfDate(date)
        // return cached program for the channel and day if present
        if(cachedChannelProgram.containsKey(channelId) && cachedChannelProgram[channelId]?.containsKey(dateStartOfDay) == true ) {
            // The !! holds because both containsKey checks above have passed. A cached list is
            // emitted without calling the service and without reading the current channel or
            // recording data.
            return Single.just(cachedChannelProgram[channelId]?.get(dateStartOfDay)!!)
        } else {
            // The range request uses the same start string as the cache key, with the next local
            // midnight as its end. On success, the list is stored under the day key only in an
            // inner map that already exists for channelId, because ?.put does nothing when the
            // channel has no entry.
            return Single.zip(
                channelsService.getChannelEpgEntriesAsSingle(channelId, getStartOfDate(date), getEndOfDate(date)),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { programEntries, channels, recordings ->
                    programEntries.forEach { it.apply {
                         // Assigns channel through the explicit it and recordingMapping through
                         // the apply receiver; inside apply both refer to the same entry.
                         it.channel = channels.value?.firstOrNull { epgEntryChannel -> epgEntryChannel.id == channelId }
                                      ?: channels.value?.firstOrNull { epgEntryChannel -> epgEntryChannel.subChannel?.id == channelId}?.subChannel
                        recordingMapping = recordings.value
                    } }
                    programEntries
                }
            )
                .doOnSuccess { cachedChannelProgram[channelId]?.put(dateStartOfDay, it) }
        }
    }

}
