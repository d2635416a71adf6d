/*
 * Keeps a per-date cache of one channel's programme guide and publishes it through
 * programOfChannel as a loading, success or error Resource. The init block stores the TV channel
 * list and, on each recording-mapping emission, stamps that mapping onto every cached entry and
 * republishes all cached dates. loadDateForChannel fetches a day by zipping the programme request
 * with the recording-mapping stream, and getAllEntriesWithFallback serves cached days or falls
 * back to it. The recording methods forward the user's choice to RecordingRepository, and
 * checkIfNumberInputIsValid checks a typed channel number against the repository's current TV
 * list.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

import timber.log.Timber

class ProgramPerChannelViewModelV2(
        private val programRepository: ProgramRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val streamingManager: StreamingManager,
        private val recordingRepository: RecordingRepository
) : ViewModel() {
    private var channelList: List<ChannelData>? = null
    private val TAG = javaClass.name
    private val compositeDisposable = CompositeDisposable()
    /**
     * Dates become cache keys in this pattern, so each calendar day maps to one key whatever its
     * time of day.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Keyed by formatted day; a TreeMap orders keys as text, which for yyyy.MM.dd is calendar
     * order, so flattening values yields programmes day by day.
     */
    private var hashMap = TreeMap<String, List<ProgramEntry.Epg>>()
    val focusedItem = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg>>()

    var programOfChannel = MutableLiveData<Resource<List<ProgramEntry.Epg>>>()

    init {
        Timber.e("init")
        channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // Kept here after loading on the io scheduler; nothing else in this class
                    // reads it.
                    channelList = it
                }.addTo(compositeDisposable)

        recordingRepository.recordingMappingSubject
                .subscribe { list ->
                    hashMap.entries.forEach {
                        it.value.forEach {
                            it.recordingMapping = list
                        }
                    }

                    Timber.e("recordingRepository.recordingMappingSubject, programOfChannel.postValue")
                    // Republishes all cached days at once, not just the last requested date.
                    programOfChannel.postValue(Resource.success(hashMap.values.flatten()))
                }.addTo(compositeDisposable)
    }

    fun clearData() {
        Timber.e("clearData")
        // Emptying the cache makes every later request fetch again, since no key is found.
        hashMap.clear()
        programOfChannel.postValue(Resource.loading())
    }

    fun loadDateForChannel(channelId: Int, date: Date) {
        // Works on a copy of the caller's Date for both the key and the repository call.
        val date = date.clone() as Date
        val key = dateFormat.format(date)
        // An existing empty list means a request for this day is still running, so a second one is
        // not started.
        if (hashMap.containsKey(key) && hashMap[key]?.isEmpty() == true) {
            return
        } else if (hashMap.containsKey(key)) {
            // Cached data is posted at once, but the code then falls through and fetches the day
            // again to refresh it.
            hashMap[key].let {
                if (it != null) {
                    programOfChannel.postValue(Resource.success(it))
                }
            }
        }
        Timber.e("loadDateForChannel channelId = $channelId, date = $key")
        val observableProgram = programRepository.getProgramForWholeDay(channelId, date)
        val observableRecording = recordingRepository.recordingMappingSubject

        // Zip emits only after both sources have emitted and pairs them in order; the mapping
        // value is dropped, so each result is just the day's programme list.
        val observableCombined = Observable.zip(observableProgram, observableRecording,
                BiFunction<List<ProgramEntry.Epg>, Any, List<ProgramEntry.Epg>> { t1, _ ->
                    t1
                })
        // Loading is posted only for an unseen day; a cached day keeps showing its data while the
        // refresh runs.
        if (!hashMap.containsKey(key)) programOfChannel.postValue(Resource.loading())
        // An empty entry marks this date as currently loading
        hashMap[key] = emptyList()
        val disposable = observableCombined
                .subscribe({

                    if (it != null) {
                        // Replaces the loading marker with the fetched list for this day.
                        hashMap[key] = it
                        Timber.e("loadDateForChannel channelId = $channelId, date = $key, programOfChannel.postValue")
                        programOfChannel.postValue(Resource.success(it))
                    }
                },
                        {
                            // Removing the key rather than leaving the empty marker lets a later
                            // call retry this day.
                            hashMap.remove(key)
                            programOfChannel.postValue(Resource.error(it))
                        })
        disposable.addTo(compositeDisposable)
    }

    fun getAllEntriesWithFallback(channelId: Int, date: Date) {
        val date = date.clone() as Date
        val key = dateFormat.format(date)
        // A present key, even one still loading, posts every cached day flattened; only an unknown
        // day triggers a fetch.
        if (hashMap.containsKey(key)) {
            programOfChannel.postValue(Resource.success(hashMap.values.flatten()))
        } else {
            loadDateForChannel(channelId, date)
        }
    }

    fun addRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, entry)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)
    }

    fun deleteRecording(entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(entry)
    }

    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        // The single-or-series question is asked only when the entry belongs to a series and the
        // channel supports series recording; otherwise a single recording is requested.
        if (epgEntry.series != null && channel.seriesPvr) {
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        } else {
            addRecording(channel, epgEntry)
        }
    }

    fun checkIfNumberInputIsValid(number: Int): Boolean {
        // Bound is size minus one, or -1 with no list; e.g. 10 channels gives true for 0 to 9.
        val channelIndexCount = channelDataRepository.tvChannels?.value?.size?.minus(1) ?: -1
        return number <= channelIndexCount
    }

}
