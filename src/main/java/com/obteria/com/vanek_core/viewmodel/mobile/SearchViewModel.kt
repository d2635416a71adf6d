/*
 * Backs a search screen: it runs text searches through SearchRepository, publishes the matches as
 * LiveData, and loads, removes or clears the stored search history. Each result is paired with its
 * channel from the cached channel list. Until init has loaded that list, a search only posts
 * loading and calls fetchTvChannels. Each channel emission reruns the search for the query held in
 * searchQuery. Recording actions are passed on to RecordingRepository, and onCleared disposes the
 * subscriptions.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class SearchViewModel(
    application: Application,
    private val searchRepository: SearchRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(application) {
    private val TAG: String = SearchViewModel::class.java.simpleName

    /**
     * Each item pairs a result with the channel it belongs to. Items with no matching cached
     * channel are left out.
     */
    var epgEntries: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry>>>> = MutableLiveData()
    var searchQuery: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    var searchHistory: MutableLiveData<Resource<Array<String>>> = MutableLiveData()

    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays null until the first getTvChannels emission arrives. While it is null, search cannot
     * build results.
     */
    var channels: List<ChannelData>? = null
    /**
     * Kept apart from compositeDisposable so that a new search can cancel only the previous
     * search.
     */
    private var searchDisposable: Disposable? = null

    fun getSearchHistory() {
        searchRepository.getSearchHistory()
            .doOnSubscribe { searchHistory.postValue(Resource.loading()) }
            .subscribe(
                { history -> searchHistory.postValue(Resource.success(history)) },
                { e -> searchHistory.postValue(Resource.error(e)) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * On success, the whole history is reloaded rather than edited in place. Errors are ignored,
     * so searchHistory keeps its old value.
     */
    fun deleteItemFromSearchHistory(value: String) {
        searchRepository.deleteItemFromSearchHistory(value)
            .subscribe(
                { getSearchHistory() },
                {}
            )
            .addTo(compositeDisposable)
    }

    /**
     * On success, an empty array is posted directly instead of reading the history back.
     */
    fun deleteSearchHistory() {
        searchRepository.deleteSearchHistory()
            .subscribe(
                { searchHistory.postValue(Resource.success(arrayOf())) },
                { e -> searchHistory.postValue(Resource.error(e)) }
            )
            .addTo(compositeDisposable)
    }



    init {
        channelDataRepository.getTvChannels()
            .subscribeOn(Schedulers.io())
            .subscribe{ ch ->
                channels = ch
                // Reruns the current query against the new channel list. If searchQuery has no
                // value, search returns at once.
                search(searchQuery.value?.first)
            }.addTo(compositeDisposable)
    }

    fun search(value: String?, saveSearchQuery: Boolean = false) {
        if (value == null) {
            return
        }

        // Loading is posted before the channel check, so the UI shows loading while channels are
        // still being fetched.
        epgEntries.postValue(Resource.loading())

        if (channels == null) {
            channelDataRepository.fetchTvChannels()
            return
        }
        // Disposing the previous search means its late result cannot overwrite the result of this
        // one.
        if (searchDisposable != null)
            searchDisposable?.dispose()

        searchDisposable = searchRepository.search(value)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    val entries = mutableListOf<Pair<ChannelData, ProgramEntry>>()
                    Log.e(TAG, "ProgramEntries = " + result.programEntries?.size)
                    Log.e(TAG, "Recordings     = " + result.recordings?.size)
                    result.programEntries?.forEach { entry ->
                        channels?.find { it.id == entry.channel.toIntOrNull() }?.let {
                            entries.add(Pair(it, entry))
                        }
                    }
                    result.recordings?.forEach {
                        channels?.find { ch -> ch.id == it.chId }?.let { ch ->
                            val entry = ProgramEntry(
                                ch.systemName ?: it.chName ?: "",
                                it
                            )
                            entries.add(Pair(ch, entry))
                        }
                    }
                    Log.e(TAG, "postValue: epgEntries.size = " + entries.size)
                    epgEntries.postValue(Resource.success(entries))
                }, { e ->
                    epgEntries.postValue(Resource.error(e))
                }
            )
    }

    /**
     * These recording methods only forward to recordingRepository. Nothing is posted to this
     * model's LiveData.
     */
    fun addRecording(channel: ChannelData, entry: ProgramEntry.Epg) { recordingRepository.pushMessageBoxAddRecording(channel, entry) }
    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) { recordingRepository.pushMessageBoxSeriesEpisode(channel, entry) }

    fun deleteRecording(recording: Recording) { recordingRepository.pushMessageBoxDeleteRecording(recording) }
    fun deleteRecording(entry: ProgramEntry.Epg) { recordingRepository.pushMessageBoxDeleteRecording(entry) }


    fun setSelectedItem() {
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
        // Needed separately because searchDisposable is never added to compositeDisposable.
        searchDisposable?.dispose()
    }
}
