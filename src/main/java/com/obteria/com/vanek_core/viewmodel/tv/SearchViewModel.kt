/*
 * Runs TV content searches and publishes their state to the UI through LiveData, along with search
 * history, provider parameters and detail images. At construction it loads the channel list, the
 * radio and coverflow provider parameters, and the history. A search merges recordings and
 * programme entries from SearchRepository, links each one to a channel or sub-channel from the
 * cached list, sorts the merged list and posts it. If a search is requested before channels have
 * arrived, the query is held and then replayed by the channel subscriber. Subscriptions added to
 * compositeDisposable are cleared in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.IContentType
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.Coverflow
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.Radio
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.tvfellow.coverflow.CoverFlowDataModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

class SearchViewModel(
    application: Application,
    private val searchRepository: SearchRepository,
    private var channelDataRepository: ChannelDataRepository,
    private val programRepository: ProgramRepository,
    private val recordingRepository: RecordingRepository,
    private var providerRepository: ProviderRepository
) : AndroidViewModel(application) {

    /**
     * Starts as null, then moves to loading on each search and ends at success or error.
     */
    val searchResults: MutableLiveData<Resource<List<IContentType?>>> = MutableLiveData()
    val searchValueChangedEvent: SingleLiveEvent<String?> = SingleLiveEvent()
    /**
     * Starts with an empty string, so the first value forwarded to searchValueChangedEvent is "".
     */
    val searchValueSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    val searchHistory: MutableLiveData<Resource<Array<String?>>> = MutableLiveData()
    val radioParams: MutableLiveData<Radio> = MutableLiveData()
    val coverflow: MutableLiveData<Coverflow> = MutableLiveData()
    val compositeDisposable = CompositeDisposable()
    private var channels: List<ChannelData>? = null
    /**
     * Holds only the latest query made while channels are null, since each such call overwrites
     * it; it is reset to null when replayed.
     */
    private var pendingSearchValue: String? = null

    val selectedItemTitle = MutableLiveData<String>()
    val selectedItemSubtitle = MutableLiveData<String?>()
    val selectedItemDescription = MutableLiveData<String>()
    val selectedItemImages = MutableLiveData<List<String?>>()

    /**
     * Upper bound on the history entries shown; for example, 30 stored entries are cut to the
     * first 21.
     */
    val maxHistoryItemCount = 21

    //region Lifecycle
    init {
        searchValueSubject
            .distinctUntilChanged()
            .subscribe {
                searchValueChangedEvent.postValue(it)
            }

        // Posts null, not a loading Resource, so observers can tell that no search has started
        // yet.
        searchResults.postValue(null)

        channelDataRepository.getTvChannels()
            .subscribeOn(Schedulers.io())
            .subscribe {
                Timber.e("tv channels subscribed and requested search")
                channels = it
                // Replays a query that was parked by search before channels were known; clearing
                // it first stops the same query from running again on a later channel emission.
                pendingSearchValue?.let { value ->
                    pendingSearchValue = null
                    search(value)
                }
            }
            .addTo(compositeDisposable)

        // Radio and coverflow are posted independently, so a params object can update one LiveData
        // and leave the other unchanged.
        providerRepository.getProviderParams()
            .subscribe { params, err ->
                params?.let {
                    it.radio?.let {
                        Timber.e("radioParams arrived in ViewModel")
                        radioParams.postValue(it)
                    }

                    it.coverflow?.let {
                        coverflow.postValue(it)
                    }
                }

                err?.let { Timber.e(it) }
            }.addTo(compositeDisposable)

        getSearchHistory()
    }

    fun getSearchHistory() {
        compositeDisposable += searchRepository.getSearchHistory()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Loading is posted on subscription, before the repository delivers the history.
                searchHistory.postValue(Resource.loading())
            }
            .subscribe({ array ->
                val resultArray = array.take(maxHistoryItemCount).toTypedArray<String?>()
                searchHistory.postValue(Resource.success(resultArray))
            }, {
                searchHistory.postValue(Resource.error(it))
            })
    }

    fun deleteSearchHistory() {
        searchRepository.deleteSearchHistory()
            .subscribe({
                // Posts an empty array directly instead of reading the history again after
                // deletion.
                searchHistory.postValue(Resource.success(emptyArray()))
            }) {
                Timber.e(it)
                searchHistory.postValue(Resource.error(it))
            }
            .addTo(compositeDisposable)
    }

    /**
     * Leaves searchHistory unchanged; the shown list only updates when getSearchHistory runs
     * again.
     */
    fun deleteItemFromSearchHistory(value: String) {
        searchRepository.deleteItemFromSearchHistory(value)
            .subscribe({
                Timber.e("deleteItemFromSearchHistory succeeded")
            }) {
                Timber.e("deleteItemFromSearchHistory failed")
            }
            .addTo(compositeDisposable)
    }
    //endregion

    //region Search
    fun search(value: String?, saveSearchQuery: Boolean = false) {
        // A null value returns at once, so no loading state is posted.
        if (value == null) return
        searchResults.postValue(Resource.loading())

        if (channels == null) {
            // Channels are needed to attach each result to its channel
            Timber.e("Channels are null!")
            // No search runs on this call. The query is kept and the search runs once channels
            // are set.
            pendingSearchValue = value
            // The parked query is then run by the getTvChannels subscriber in init.
            channelDataRepository.fetchTvChannels()
        } else {
            searchRepository.search(value)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val combinedList = ArrayList<IContentType?>()

                    // A recording whose chId matches no channel or sub-channel is still added,
                    // with a null channel.
                    it.recordings?.let { list ->
                        list.forEach { pvr ->
                            var channel = channels?.find { channel -> channel.id == pvr.chId }

                            // look also in sub channels if not found
                            if (channel == null) {
                                val sub = channels?.find { channel -> channel.subChannel?.id == pvr.chId }
                                // The matched sub-channel is linked, not the parent channel that
                                // contains it.
                                channel = sub?.subChannel
                            }

                            pvr.channel = channel
                            combinedList.add(pvr)
                        }
                    }

                    // The channel field is a string; a value that is not numeric becomes a null id
                    // before the lookup.
                    it.programEntries?.let { list ->
                        list.forEach { program ->
                            val id = program.channel.toIntOrNull()
                            var channel = channels?.find { channel -> channel.id == id }

                            // look also in sub channels if not found
                            if (channel == null) {
                                val sub = channels?.find { channel -> channel.subChannel?.id == id }
                                channel = sub?.subChannel
                            }

                            program.epg.channel = channel
                            combinedList.add(program)
                        }
                    }

                    if (combinedList.size > 1) {
                        // Merges recordings and programme entries into one order by getSorter; a
                        // null item gives a null key, which sortBy places first.
                        combinedList.sortBy { it?.getSorter() }
                    }

                    // An empty list is also posted as success.
                    searchResults.postValue(Resource.success(combinedList))
                }, {
                    searchResults.postValue(Resource.error(it))
                })
                .addTo(compositeDisposable)
        }
    }

    fun loadDetailsForSelectedItem(cover: CoverFlowDataModel) {
        Timber.e("loadDetailsForSelectedItem")
        // Only EPG and PVR covers load details; other cover types only write a log entry.
        when(cover) {
            is CoverFlowDataModel.EpgCover -> loadDetailsForEpg(cover)
            is CoverFlowDataModel.PvrCover -> loadDetailsForPvr(cover)
            else -> {
                Timber.e("Loading Details for this cover type is not supported yet!")
            }
        }
    }

    private fun loadDetailsForPvr(cover: CoverFlowDataModel.PvrCover) {
        // The details are stored on the recording object itself, and only the images are posted;
        // the title, subtitle and description LiveData are not set here.
        recordingRepository.getDetailsForRecording(cover.recording.jobId)
            .subscribe({ details ->
                cover.recording.details = details
                selectedItemImages.postValue(details.imageList)
            }) {
                Timber.e(it)
            }
            .addTo(compositeDisposable)
    }

    private fun loadDetailsForEpg(cover: CoverFlowDataModel.EpgCover) {
        // A cover without an EPG entry loads nothing.
        cover.epg?.let {
            programRepository.getProgramEntryDetails(cover.channelData.id, it.id)
                .subscribe({ details ->
                    cover.epg?.details = details
                    selectedItemImages.postValue(details.imageList)
                }) {
                    Timber.e(it)
                }
                .addTo(compositeDisposable)
        }
    }
    //endregion

    //region Cleanup
    override fun onCleared() {
        super.onCleared()
        // clear disposes the current subscriptions but keeps the container usable, unlike dispose.
        compositeDisposable.clear()
    }
    //endregion
}
