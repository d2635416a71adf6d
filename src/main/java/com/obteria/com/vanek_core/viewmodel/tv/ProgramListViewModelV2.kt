/*
 * Backs a TV program guide: each day's EPG entries are cached in a sorted map keyed by a day
 * string and published through LiveData, and the user can step through a channel list.
 * Construction starts loading the channel list and the provider panel masks. loadSetup combines
 * the channel list with the current stream once to choose the starting channel and timestamp, and
 * from then on republishes the cached entries whenever the recording mappings change. Day loads go
 * through loadDateForChannel, which puts an empty placeholder under a day's key while loading so
 * that repeated calls return early. All subscriptions share one CompositeDisposable, which
 * onCleared disposes.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TreeMap

import org.joda.time.DateTime

import timber.log.Timber

class ProgramListViewModelV2(
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val streamingManager: StreamingManager,
    private val recordingRepository: RecordingRepository,
    private val providerRepository: ProviderRepository
) : ViewModel() {

    private val TAG = javaClass.name
    private val compositeDisposable = CompositeDisposable()

    /**
     * Turns any moment of a day into that day's key; because the fields are year-first and
     * zero-padded, the TreeMap's string order matches date order.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")
    /**
     * An empty list under a key marks a day whose load has started but has not yet delivered
     * entries.
     */
    private var hashMap = TreeMap<String, List<ProgramEntry.Epg>>()

    var programOfChannel = MutableLiveData<Resource<List<ProgramEntry.Epg>>>()
    val channelPosition = MutableLiveData<Int>()
    val channelSorterText = MutableLiveData<String>()
    /**
     * Stays null until the repository emits in init; setNextChannel and setPrevChannel wrap around
     * its size.
     */
    private var channelList: List<ChannelData>? = null

    val channel = SingleLiveEvent<ChannelData>()
    val selectedProgram = MutableLiveData<Resource<ProgramEntry.Epg>>()


    val channelListWithCurrentChannelPos = MutableLiveData<Resource<Pair<List<ChannelData>, Int>>>()

    val focusedItem = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg>>()

    val lastSelectedTimeStamp = MutableLiveData<DateTime>()

    val panelAlphaMask = MutableLiveData<String>()
    val focusAlphaMask = MutableLiveData<String>()

    init {

        Timber.e("init")
        channelDataRepository.getTvChannels()
            .subscribeOn(Schedulers.io())
            .subscribe{
                channelList = it
            }.addTo(compositeDisposable)

        // Gets either a value or an error; a provider without a panel posts empty masks so
        // observers still get a value.
        providerRepository.getProviderParams()
            .subscribe { t1, t2 ->
                if(t1 != null)
                {
                    val providerPanel = t1.panel
                    if(providerPanel == null)
                    {
                        panelAlphaMask.postValue("")
                        focusAlphaMask.postValue("")
                    }
                    else
                    {
                        panelAlphaMask.postValue(providerPanel.panelMask.toString())
                        focusAlphaMask.postValue(providerPanel.panelFocusMask.toString())
                    }
                }
                if(t2 != null)
                {
                    Timber.e(t2)
                }
            }.addTo(compositeDisposable)
    }

    fun loadSetup()
    {
        // combineLatest waits until both sources have emitted, and take(1) keeps only the first
        // pair, so each loadSetup call sets the start channel once.
        Observable.combineLatest(
            channelDataRepository.tvChannels,
            streamingManager.streamContentSubject,
            { chList, content ->

                var position = 0

                if (content is StreamingContentTypeTv) {
                    // indexOf compares by equality; if the streamed channel is not in the list,
                    // the parent channel is tried by id instead.
                    position = chList.indexOf(content.channel)

                    if(position == -1)
                    {
                        // fall back to the parent channel, matched by id
                        val i = chList.indexOfFirst {
                            it.id == content.channel.parentChannel?.id
                        }
                        if(i != -1)
                        {
                            position = i
                        }
                    }
                }

                // When neither the channel nor its parent matches, the first channel is used.
                if (position == -1) //not found
                {
                    position = 0
                }

                // Starts the guide at the current program's start time if there is one, otherwise
                // now.
                val lastSelectedTimeStamp =
                    if (content is StreamingContentTypeTv) {
                        DateTime.now()
                            .withMillis(content.program?.startDate?.time ?: java.util.Date().time)
                    } else {
                        DateTime.now()
                    }

                // Uses the channel's own number if it has one, otherwise its 1-based position
                // padded to three digits, e.g. position 6 gives "007".
                chList[position].number?.let {
                    channelSorterText.postValue(it)
                } ?: kotlin.run {
                    channelSorterText.postValue(
                        (position + 1).toString().padStart(3, '0')
                    )
                }


                channelPosition.postValue(position)
                channel.postValue(chList[position])
                channelListWithCurrentChannelPos.postValue(Resource.success(Pair(chList, position)))
                this.lastSelectedTimeStamp.postValue(lastSelectedTimeStamp)
                Timber.e("channel postValue(${chList[position].displayName}")


            }
        ).take(1)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {

                },
                {
                    Timber.e(it.localizedMessage ?: "combineLatest of tvChannels, streamContentSubject failed!")
                }
            ).addTo(compositeDisposable)



        // On each mapping emission, the new mapping is written into every cached entry, and all
        // cached days are published as one list in key order.
        recordingRepository.recordingMappingSubject.subscribe { list ->
            hashMap.forEach { (key, value) ->
                value.forEach {
                    it.recordingMapping = list
                }
            }
            Timber.e("recordingRepository.recordingMappingSubject, programOfChannel.postValue")
            programOfChannel.postValue(Resource.success(hashMap.map { it.value }.flatten()))
        }.addTo(compositeDisposable)
    }

    fun setNextChannel()
    {
        // Reads the last value posted to channelPosition; past the last index it wraps to 0.
        var nextPos = (channelPosition.value ?: 0) + 1

        // With no list loaded the size counts as 0, so the position becomes 0 and a null channel
        // is posted.
        if (nextPos >= (channelList?.size ?: 0)) {
            nextPos = 0
        }

        val nextChannel = channelList?.get(nextPos)
        channelPosition.postValue(nextPos)
        Timber.e("setNextChannel, channel postValue(${nextChannel?.displayName}")
        channel.postValue(nextChannel)
    }

    fun setPrevChannel()
    {
        var prevPos = (channelPosition.value ?: 0) - 1

        // Stepping back from position 0 wraps to the last index, or to 0 when there is no list.
        if (prevPos < 0) {
            prevPos = channelList?.size?.minus(1) ?: 0
        }

        val prevChannel = channelList?.get(prevPos)
        channelPosition.postValue(prevPos)
        Timber.e("setPrevChannel, channel postValue(${prevChannel?.displayName}")
        channel.postValue(prevChannel)
    }


    /**
     * Empties the day cache so every day loads again, and shows the loading state.
     */
    fun clearData() {
        Timber.e("clearData")
        hashMap.clear()
        programOfChannel.postValue(Resource.loading())
    }



    fun loadDateForChannel(channelId: Int, date: Date) {
        val newDate = date.clone() as Date
        val key = dateFormat.format(newDate)

        // An empty cached day means its load is still running, so nothing more is done; a filled
        // day is shown at once and then loaded again below.
        if (hashMap.containsKey(key)) {

            if (hashMap[key]?.isEmpty() == true) {

                return
            }

            hashMap[key]?.let { array ->
                programOfChannel.postValue(Resource.success(array))
            }
        }

        Timber.e("loadDateForChannel channelId = $channelId, date = $key")

        // zip pairs the day's result with an emission of the recording mapping, so nothing arrives
        // until that subject emits; the mapping itself is dropped.
        val loadData: Observable<List<ProgramEntry.Epg>> = Observable.zip(
            programRepository.getProgramForWholeDay(
                channelId, newDate
            ),
            recordingRepository.recordingMappingSubject,
            { epg, recordingMapping ->
                epg
            }
        )

        // Only a day not yet cached shows loading; a cached day has already posted its entries.
        if (!hashMap.containsKey(key)) programOfChannel.postValue(Resource.loading())
        // The placeholder makes calls for the same day return early while this load runs.
        hashMap[key] = mutableListOf()

        loadData
            .subscribe({ it ->
                it?.let {
                    hashMap[key] = it
                    Timber.e("loadDateForChannel channelId = $channelId, date = $key, programOfChannel.postValue")
                    programOfChannel.postValue(Resource.success(it))
                }
            }, {
                // Removing the key lets the next call for this day try again.
                hashMap.remove(key)
                programOfChannel.postValue(Resource.error(it))
            })
            .addTo(compositeDisposable)
    }

    /**
     * If the day is cached, every cached day is posted together, not just this one; otherwise only
     * the current channel's day is loaded.
     */
    fun getAllEntriesWithFallback(date: Date)
    {
        val newDate = date.clone() as Date
        val key = dateFormat.format(newDate)

        if (hashMap.containsKey(key)) {
            programOfChannel.postValue(Resource.success(hashMap.map { it.value }.flatten()))
        }
        else
        {
            loadDateForChannel(date)
        }
    }

    fun loadDateForChannel(date: Date) {
        // Does nothing until a channel has been posted.
        val channelId = channel.value?.id ?: return

        loadDateForChannel(channelId, date)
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


        // Asks single-or-series only when the entry has series data and the channel supports
        // series recording; otherwise records the single entry.
        if (epgEntry.series != null && channel.seriesPvr) {
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)

        } else {

            addRecording(channel, epgEntry)
        }
    }

    fun checkIfNumberInputIsValid(number: Int) : Boolean
    {
        val list = channelDataRepository.tvChannels
        // With no channel list value the last index counts as -1, so every number from 0 up is
        // rejected.
        val lastIndex = if(list == null || list.value == null){
            -1
        }else{
            list.value!!.lastIndex
        }

        return number <= lastIndex
    }

    override fun onCleared() {
        // Stops the channel, provider, setup and recording-mapping subscriptions and any day loads
        // still running.
        compositeDisposable.dispose()
        super.onCleared()
    }
}
