/*
 * Keeps the EPG program list for one TV channel, cached per day, and lets the UI step through the
 * channel list. On creation it stores the channel list, picks the starting channel once from the
 * first pairing of channels and current streaming content, and republishes the cached programs
 * whenever the recording mapping changes. loadDateForChannel fills a map keyed by day strings and
 * reports through programOfChannel as loading, success or error Resources. Every subscription goes
 * into one CompositeDisposable, which onCleared disposes.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

import kotlin.Pair

import timber.log.Timber

class ProgramPerChannelViewModel(
        private val programRepository: ProgramRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val streamingManager: StreamingManager,
        private val recordingRepository: RecordingRepository
) : ViewModel() {

    private val TAG = javaClass.name
    private val compositeDisposable = CompositeDisposable()

    /**
     * Produces the day key for the cache; year-first, zero-padded fields make string order match
     * date order.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

    /**
     * An empty list under a key means a load for that day is in flight. Keys hold no channel id,
     * so clearData must empty the map before another channel's days are loaded. Sorted keys make
     * values.flatten() list the programs in date order.
     */
    private var hashMap: TreeMap<String, List<Epg>> = TreeMap()

    var programOfChannel: MutableLiveData<Resource<List<Epg>>> = MutableLiveData()

    private var channelList: List<ChannelData>? = null

    val channelPosition: MutableLiveData<Int> = MutableLiveData()
    val channelSorterText: MutableLiveData<String> = MutableLiveData()
    val channel: MutableLiveData<ChannelData> = MutableLiveData()
    val focusedItem: MutableLiveData<Pair<ChannelData, Epg>> = MutableLiveData()

    fun setNextChannel() {
        // With no position yet, the next position is 0, not 1.
        var newChannelPosition = channelPosition.value?.let { it + 1 } ?: 0
        // Wraps past the end; with 5 channels, position 4 becomes 5, which is at least 5, so it
        // resets to 0.
        if (newChannelPosition >= (channelList?.size
                        ?: 0)) newChannelPosition = 0
        val valueChannel = channelList?.get(newChannelPosition)
        // postValue applies the value later on the main thread, so channelPosition.value may still
        // hold the old position right after this call.
        channelPosition.postValue(newChannelPosition)
        Timber.e("setNextChannel, channel postValue(${valueChannel?.displayName}")
        channel.postValue(valueChannel)
    }

    fun setPrevChannel() {
        var newChannelPosition = channelPosition.value?.let { it - 1 } ?: 0
        // Wraps before the start; with 5 channels, position 0 becomes -1 and then 4.
        if (newChannelPosition < 0) newChannelPosition =
                channelList?.let { it.size - 1 } ?: 0
        val valueChannel = channelList?.get(newChannelPosition)
        channelPosition.postValue(newChannelPosition)
        Timber.e("setPrevChannel, channel postValue(${valueChannel?.displayName}")
        channel.postValue(valueChannel)
    }

    fun clearData() {
        Timber.e("clearData")
        // After this, the next load for any day finds no key, so it posts loading and fetches
        // again.
        hashMap.clear()
        programOfChannel.postValue(Resource.loading())
    }

    init {
        Timber.e("init")
        // Keeps the latest channel list for setNextChannel and setPrevChannel.
        channelDataRepository.tvChannels
                .subscribeOn(Schedulers.io())
                .subscribe { channelList = it }
                .addTo(compositeDisposable)

        // take(1) means only the first channel list and stream content pair sets the starting
        // channel; later emissions of either source are ignored.
        Observable
                .combineLatest(
                        channelDataRepository.tvChannels,
                        streamingManager.streamContentSubject,
                        BiFunction { t1: List<ChannelData>, t2: StreamingContentType ->
                            // Non-TV content falls back to the first channel
                            val overrideIndex = if (t2 is StreamingContentTypeTv) t1.indexOf(t2.channel).coerceAtLeast(0) else 0
                            // indexOf gives -1 for a channel missing from the list; coerceAtLeast
                            // turns that into 0.
                            val overrideNumber = t1[overrideIndex].number
                            if (overrideNumber == null)  {
                                // Without a channel number, the 1-based position is shown padded
                                // to three digits; index 2 gives "003".
                                val newPosition = (overrideIndex+1).toString().padStart(3, '0')
                                channelSorterText.postValue(newPosition)
                            } else {
                                channelSorterText.postValue(overrideNumber)
                            }
                            channelPosition.postValue(overrideIndex)
                            channel.postValue(t1[overrideIndex])
                            Timber.e("channel postValue(${t1[overrideIndex].displayName}")
                        }

                )
                .take(1)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { Timber.e(it.localizedMessage ?: "combineLatest of tvChannels, streamContentSubject failed!") })
                .addTo(compositeDisposable)

        // Each mapping emission is attached to every cached Epg, and all cached days are then
        // reposted as one list.
        recordingRepository.recordingMappingSubject
                .subscribe { list ->

                    hashMap.entries.forEach {
                        it.value.forEach {
                            it.recordingMapping = list
                        }
                    }

                    Timber.e("recordingRepository.recordingMappingSubject, programOfChannel.postValue")
                    programOfChannel.postValue(Resource.success(hashMap.values.flatten()))
                    
                }.addTo(compositeDisposable)
    }

    /**
     * A cached non-empty day is posted at once and then fetched again. An empty entry means a
     * fetch is already running, so the call returns. Loading is posted only when the day has no
     * key yet.
     */
    fun loadDateForChannel(channelId: Int, date: Date) {
        // Date is mutable, so the copy keeps later changes to the caller's object out of the
        // request and the key.
        val clonedDate = date.clone() as Date
        val keyForHashMap = dateFormat.format(clonedDate)

        if (hashMap.containsKey(keyForHashMap)) {
            if (hashMap[keyForHashMap]?.isEmpty() == true) {
                return
            } else {
                hashMap[keyForHashMap]?.let {
                    programOfChannel.postValue(Resource.success(it))
                }
            }
        }

        Timber.e("loadDateForChannel channelId = $channelId, date = $keyForHashMap")
        // zip emits only after both a program list and a recording mapping arrive; the mapping is
        // discarded.
        val observableCombined = Observable.zip(
                programRepository.getProgramForWholeDay(channelId, clonedDate),
                recordingRepository.recordingMappingSubject,
                BiFunction { t1: List<Epg>, _: List<*> ->
                    t1
                }
        )
        if (!hashMap.containsKey(keyForHashMap)) programOfChannel.postValue(Resource.loading())
        // This placeholder is set before subscribing, so a repeat call made during the fetch
        // returns early.
        hashMap[keyForHashMap] = emptyList()
        observableCombined.subscribe({ list: List<Epg>? ->
            if (list != null) {
                hashMap[keyForHashMap] = list
                Timber.e("loadDateForChannel channelId = $channelId, date = $keyForHashMap, programOfChannel.postValue")
                programOfChannel.postValue(Resource.success(list))
            }
        }, { throwable: Throwable ->
            hashMap.remove(keyForHashMap)
            programOfChannel.postValue(Resource.error(throwable))
        })
                .addTo(compositeDisposable)
    }

    fun getAllEntriesWithFallback(date: Date) {

        val clonedDate = date.clone() as Date
        val keyForHashMap = dateFormat.format(clonedDate)

        // Any key for the day, even an in-flight placeholder, counts as a hit, and then every
        // cached day is posted, not only this one.
        if (hashMap.containsKey(keyForHashMap)) {
            val result = hashMap.values.flatten()
            programOfChannel.postValue(Resource.success(result))
        } else {
            loadDateForChannel(date)
        }
    }

    fun loadDateForChannel(date: Date) {
        // Does nothing until the channel LiveData holds a value.
        val channelId = channel.value?.id ?: return
        loadDateForChannel(channelId, date)
    }
    
    fun addRecording(channel: ChannelData, entry: Epg) =
            recordingRepository.pushMessageBoxAddRecording(channel, entry)

    fun addSeriesRecording(channel: ChannelData, entry: Epg) =
            recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)

    fun deleteRecording(entry: Epg) =
            recordingRepository.pushMessageBoxDeleteRecording(entry)

    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: Epg) {
        
        // Asks for single or series only when the entry has series data and the channel allows
        // series recording.
        if (epgEntry.series != null && channel.seriesPvr) {
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        } else {
            addRecording(channel, epgEntry)
        }
    }
    
    fun checkIfNumberInputIsValid(number: Int): Boolean {
        // The number is compared as a zero-based index; with 10 channels, 9 passes and 10 fails.
        // With no channel list, lastValidIndex is -1.
        val lastValidIndex = channelDataRepository.tvChannels.value?.lastIndex ?: -1
        return number <= lastValidIndex
    }

    override fun onCleared() {
        // Disposing also cancels in-flight day loads, so their callbacks no longer post.
        compositeDisposable.dispose()
        super.onCleared()
    }

}
