/*
 * Loads TV guide, radio now/next and current-player program data from repositories, and publishes
 * the results as Resource values (loading, then success or error) through LiveData. Each result
 * joins a channel list with program entries, matching an entry's channel against the channel's
 * systemName. A BehaviorSubject of ProgramTime drives loadProgram: every emission, including the
 * NOW default replayed at construction, picks a repository observable and a header title, then
 * getProgram subscribes to it. The guide, radio and player loaders each dispose their previous
 * subscription before starting a new one, and all subscriptions also go into compositeDisposable,
 * which onCleared disposes. Work is subscribed on the io scheduler, so every result is delivered
 * with postValue rather than setValue.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.program.ProgramTime
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.utils.Util

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList

import org.joda.time.DateTime

/**
 * Repositories and the streaming manager come in through the constructor, and getApplication
 * supplies the resources used for header titles.
 */
class ProgramViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository,
    private val streamingManager: StreamingManager
) : AndroidViewModel(application) {

    /**
     * Used only by the log call in getRadioProgram.
     */
    private val TAG = javaClass.simpleName

    // misc vars
    val compositeDisposable = CompositeDisposable()
    // programTime subjects
    val currentProgramSubject: BehaviorSubject<ProgramTime> =
        BehaviorSubject.createDefault(ProgramTime.NOW)
    /**
     * Epoch milliseconds, read only when the subject holds OTHER. The subject's subscriber calls
     * loadProgram synchronously, so otherTime must be set before OTHER is pushed.
     */
    var otherTime: Long = 0L
    // subscriptions
    var epgChannelDisposable: Disposable? = null
    var radioProgramDisposable: Disposable? = null
    /**
     * Both player loaders share this field, so starting either one cancels the other's
     * subscription.
     */
    var currentPlayerProgramDisposable: Disposable? = null
    // loadedData
    var epgEntries: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry?>>>> =
        MutableLiveData()
    /**
     * Each item holds a channel, its (now, next) entries, and whether that channel is the radio
     * stream now playing.
     */
    var radioEntries: MutableLiveData<Resource<List<Triple<ChannelData, Pair<ProgramEntry?, ProgramEntry?>, Boolean>>>> =
        MutableLiveData()
    // header title
    var headerTitle: String = ""
    // filterText
    val filterConstraint = MutableLiveData<String>()
    val selectedIndex = MutableLiveData<Int>()

    /**
     * Pairs the current streaming content with the joined channel/program list, so the player can
     * mark what is playing.
     */
    var currentProgramEntries: MutableLiveData<Resource<Pair<StreamingContentType?, List<Pair<ChannelData, ProgramEntry?>>>>> =
        MutableLiveData()
    var currentRadioProgramEntries: MutableLiveData<Resource<Pair<StreamingContentType?, List<Pair<ChannelData, ProgramEntry?>>>>> =
        MutableLiveData()
    var firstItemPosition: Int = 0

    init {
        // BehaviorSubject replays its current value on subscribe, so this triggers a first load
        // during construction. Each later onNext reloads with forceReload false.
        currentProgramSubject.subscribe { loadProgram() }.addTo(compositeDisposable)
    }

    fun onFilterTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only s is used. A null s is ignored, so the last posted filter stays in place.
        s?.let { filterConstraint.postValue(it.toString()) }
    }

    /**
     * forceReload is passed on to getProgram as isRefreshing, where it triggers a channel refetch.
     */
    fun loadProgram(forceReload: Boolean = false) {
        val programCall: Observable<List<ProgramEntry>> = when (currentProgramSubject.value) {
            // This branch leaves headerTitle unchanged, so the previous title remains.
            null -> programRepository.programNow()
            ProgramTime.NOW -> {
                headerTitle = getApplication<Application>().resources.getString(R.string.now_on)
                programRepository.programNow()
            }
            ProgramTime.LATER -> {
                headerTitle = getApplication<Application>().resources.getString(R.string.program_next)
                programRepository.programNext
            }
            ProgramTime.LATE_TIME -> {
                // Today's local date at 22:00:00.000, used only to format the title. The
                // repository property chooses its own data.
                val lateTime = DateTime.now().withTime(22, 0, 0, 0).millis
                headerTitle = Util.getFormattedDate(getApplication<Application>(), lateTime, true)
                programRepository.programLateTime2
            }
            ProgramTime.PRIME_TIME -> {
                // Same as above, but for today at 20:15.
                val primeTime = DateTime.now().withTime(20, 15, 0, 0).millis
                headerTitle = Util.getFormattedDate(getApplication<Application>(), primeTime, true)
                programRepository.programPrimeTime2
            }

            ProgramTime.OTHER -> {
                // todo refactor
                headerTitle = Util.getFormattedDate(getApplication<Application>(), otherTime, true)
                // otherTime feeds both the title and the date query, so both describe the same
                // moment.
                programRepository.getProgramForDateObservable(
                    DateTime().withMillis(otherTime).toDate()
                )
            }
        }

        getProgram(programCall, forceReload)
    }

    // todo make chain shorter
    fun getRadioProgram(withLoadingAnimation: Boolean = true) {
        Log.e(TAG, "getRadioProgram")
        // Passing false keeps the current list visible while the new data loads.
        if (withLoadingAnimation) radioEntries.postValue(Resource.loading())

        val programNow = programRepository.programNow()
        val programNext = programRepository.programNext

        // zip pairs the n-th now list with the n-th next list.
        val nowNextObservable =
            Observable.zip(programNow, programNext, BiFunction { t1, t2 -> Pair(t1, t2) })

        // Disposes the previous radio chain so that two chains never post into radioEntries at
        // once.
        radioProgramDisposable?.dispose()
        // zip emits one triple per index, so it emits no more often than its sparsest source, and
        // a streaming change alone produces no new triple.
        radioProgramDisposable = Observable.zip(
            channelDataRepository.getRadioChannels_2().toObservable(),
            nowNextObservable,
            streamingManager.streamContentSubject,
            Function3 { t1, t2, t3 -> Triple(t1, t2, t3) })
            .subscribeOn(Schedulers.io())
            .subscribe({ resource: Triple<List<ChannelData>, Pair<List<ProgramEntry>, List<ProgramEntry>>, StreamingContentType> ->
                val joinProgramDetails: ArrayList<Triple<ChannelData, Pair<ProgramEntry?, ProgramEntry?>, Boolean>> =
                    arrayListOf()

                // join programs with channelData
                resource.first.forEach { channelData: ChannelData ->
                    val programNowMatch: ProgramEntry? =
                        resource.second.first.firstOrNull { entry: ProgramEntry ->
                            entry.channel == channelData.systemName
                        }
                    // firstOrNull takes the first entry whose channel matches. Later duplicates
                    // are ignored, and the result is null when nothing matches.
                    val programNextMatch: ProgramEntry? =
                        resource.second.second.firstOrNull { entry: ProgramEntry ->
                            entry.channel == channelData.systemName
                        }

                    // determine if the radioStation is currently playing
                    var isPlaying = false
                    // For any content that is not a radio stream, every station stays not playing.
                    if (resource.third is StreamingContentTypeRadio) {
                        // Uses equals on ChannelData, so the result depends on how that class
                        // defines equality.
                        isPlaying = (resource.third as StreamingContentTypeRadio).channel == channelData
                    }

                    // Output order follows the channel list, and channels without program entries
                    // are kept with null entries.
                    joinProgramDetails.add(Triple(channelData, Pair(programNowMatch, programNextMatch), isPlaying))
                }
                radioEntries.postValue(Resource.success(joinProgramDetails))
            }, { throwable ->
                radioEntries.postValue(Resource.error(throwable))
            })
            .addTo(compositeDisposable)
    }

    // todo make chain shorter
    private fun getProgram(getProgramLiveData: Observable<List<ProgramEntry>>, isRefreshing: Boolean = false) {
        // A forced refresh asks the channel repository to fetch again before the guide chain
        // subscribes.
        if (isRefreshing) channelDataRepository.executeChannelFetching(isRefreshing)

        // Loading is posted before the old chain is disposed, so observers see loading even when
        // data is already present.
        epgEntries.postValue(Resource.loading())
        epgChannelDisposable?.dispose()
        // combineLatest emits once both sources have emitted, then again whenever either one does.
        // A new channel list is re-joined with the latest program list.
        epgChannelDisposable = Observable.combineLatest(
            getProgramLiveData, channelDataRepository.tvChannels,
            BiFunction { t1: List<ProgramEntry>, t2: List<ChannelData> -> Pair(t1, t2) })
            .subscribeOn(Schedulers.io())
            .subscribe({ resource ->
                // join the two lists together based on systemName
                val programToAdapterList = ArrayList<Pair<ChannelData, ProgramEntry?>>()
                // For example, with three channels and entries matching only two of them, the
                // third channel is paired with null.
                resource.second.forEach { channelData ->
                    val match = resource.first.firstOrNull { programEntry -> programEntry.channel == channelData.systemName }
                    programToAdapterList.add(Pair(channelData, match))
                }

                // set the entries list to the joined list
                epgEntries.postValue(Resource.success(programToAdapterList))
            }, { throwable ->
                epgEntries.postValue(Resource.error(throwable))
            }).addTo(compositeDisposable)
    }

    // todo make chain shorter
    fun loadCurrentPlayerProgram(
        repoCall: Observable<List<ProgramEntry>> = programRepository.programNow(),
        forceChannelReload: Boolean = false
    ) {
        // Same refetch rule as getProgram, here for the player view.
        if (forceChannelReload) channelDataRepository.executeChannelFetching(forceChannelReload)

        currentProgramEntries.postValue(Resource.loading()) // todo put loading one lever down
        currentPlayerProgramDisposable?.dispose()
        // Adding streamContentSubject means that a change in what is playing re-emits the joined
        // list with the new content.
        currentPlayerProgramDisposable = Observable.combineLatest(
            repoCall,
            channelDataRepository.tvChannels,
            streamingManager.streamContentSubject,
            Function3 { t1: List<ProgramEntry>, t2: List<ChannelData>, t3: StreamingContentType -> Triple(t1, t2, t3) }
        )
            .subscribeOn(Schedulers.io())
            .subscribe({ resource: Triple<List<ProgramEntry>, List<ChannelData>, StreamingContentType> ->
                // join the two lists together based on systemName
                val programToAdapterList: ArrayList<Pair<ChannelData, ProgramEntry?>> = arrayListOf()

                // The join is the same as in getProgram: channel order is kept, and channels
                // without entries get null.
                resource.second.forEach { channelData ->
                    val match = resource.first.firstOrNull { entry -> entry.channel == channelData.systemName }
                    programToAdapterList.add(Pair(channelData, match))
                }

                // pass the current streaming content together with the joined list
                currentProgramEntries.postValue(Resource.success(Pair(resource.third, programToAdapterList)))
            }, { throwable ->
                currentProgramEntries.postValue(Resource.error(throwable))
            }).addTo(compositeDisposable)
    }

    // todo DUPLICATE make chain shorter
    fun loadCurrentRadioPlayerProgram(forceChannelReload: Boolean = false) {
        // Radio counterpart of loadCurrentPlayerProgram. It uses radio channels and
        // programNowRadio but posts into currentProgramEntries.
        if (forceChannelReload) channelDataRepository.executeChannelFetching(forceChannelReload)

        currentProgramEntries.postValue(Resource.loading()) // todo put loading one lever down
        // Disposes whichever player chain is active, TV or radio.
        currentPlayerProgramDisposable?.dispose()
        currentPlayerProgramDisposable = Observable.combineLatest(
            programRepository.programNowRadio(),
            channelDataRepository.radioChannels,
            streamingManager.streamContentSubject,
            Function3 { t1: List<ProgramEntry>, t2: List<ChannelData>, t3: StreamingContentType -> Triple(t1, t2, t3) })
            .subscribeOn(Schedulers.io())
            .subscribe({ resource: Triple<List<ProgramEntry>, List<ChannelData>, StreamingContentType> ->
                // join the two lists together based on systemName
                val programToAdapterList: ArrayList<Pair<ChannelData, ProgramEntry?>> = arrayListOf()
                resource.second.forEach { channelData ->
                    val match = resource.first.firstOrNull { entry -> entry.channel == channelData.systemName }
                    programToAdapterList.add(Pair(channelData, match))
                }
                currentProgramEntries.postValue(Resource.success(Pair(resource.third, programToAdapterList)))
            }, { throwable ->
                currentProgramEntries.postValue(Resource.error(throwable))
            }).addTo(compositeDisposable)
    }

    /**
     * Reloads for the current ProgramTime with forceReload set, which also refetches channels.
     */
    fun refreshProgram() {
        loadProgram(true)
    }

    fun addRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        // Recording actions are forwarded to the recording repository, which handles any
        // confirmation.
        recordingRepository.pushMessageBoxAddRecording(channel, entry)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)
    }

    fun deleteRecording(entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(entry)
    }

    /**
     * The composite disposes every subscription added to it. The separate fields are disposed as
     * well.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
        epgChannelDisposable?.dispose()
        radioProgramDisposable?.dispose()
        currentPlayerProgramDisposable?.dispose()
    }

    // todo refactor make resource error and loading verb as liveData as well
    fun getProgramEntryDetails_2TYgG_w(channelId: Int, eventId: Long): LiveData<Resource<ProgramEntry.Epg.Details>> {
        // Each call returns a fresh LiveData. Its subscription is not disposed on its own and
        // lasts until onCleared.
        val programEntryLiveData = MutableLiveData<Resource<ProgramEntry.Epg.Details>>()
        // toULong reinterprets the bits, so a negative eventId becomes 2^64 plus that value.
        programRepository.getProgramEntryDetails(channelId, eventId.toULong())
            .subscribeOn(Schedulers.io()).subscribe({ details ->
                programEntryLiveData.postValue(Resource.success(details))
            }, {
                programEntryLiveData.postValue(Resource.error(it))
            }).addTo(compositeDisposable)
        return programEntryLiveData
    }

    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        // The single-or-series question is asked only when the entry has series data and the
        // channel has seriesPvr set. Otherwise a single recording is requested directly.
        if(epgEntry.series != null && channel.seriesPvr)
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        else
            addRecording(channel, epgEntry)
    }

}
