/*
 * Loads TV recordings, series recordings, scheduled recordings, free recording space and the
 * details of a selected cover, and publishes each result as LiveData, usually wrapped in Resource
 * success or error. At creation it subscribes to the channel list, the provider's coverflow
 * settings and the repository's recording-mapping stream, and keeps the latest channel list in
 * channels. The recording loaders pair each recording with a channel from that list, so they
 * depend on channels having been filled first. Add and delete requests go straight to repository
 * message boxes. Every subscription added to compositeDisposable ends in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.Coverflow
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.tvfellow.coverflow.CoverFlowDataModel

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class RecordingViewModel(private val repository: RecordingRepository,
                         private val channelDataRepository: ChannelDataRepository,
                         providerRepository: ProviderRepository
                         ) : ViewModel() {
    /**
     * Used as the log tag when fetching channels fails.
     */
    private val TAG = this::class.java.simpleName

    /**
     * Stays null until getTvChannels first emits; each later emission replaces it. The loaders
     * check it before pairing recordings with channels.
     */
    var channels: List<ChannelData>? = null
    private var recordingMappingCount = 0

    val spaceCountObject = MutableLiveData<Resource<RecordingSpace>>()
    /**
     * Shared by loadRecordings, loadRecordingsOfSeries and loadRecordingScheduled, so whichever
     * finishes last decides its content.
     */
    val recordings = SingleLiveEvent<Resource<List<Pair<Recording, ChannelData?>>>>()
    val seriesRecordings = SingleLiveEvent<Resource<List<Pair<RecordingSeries, ChannelData?>>>>()
    val coverflow = MutableLiveData<Coverflow>()

    val selectedItemTitle = MutableLiveData<String>()
    val selectedItemSubtitle = MutableLiveData<String>()
    val selectedItemDescription = MutableLiveData<String>()
    val selectedItemImages = MutableLiveData<List<String>>()
    val selectedItem = MutableLiveData<Recording>()
    private val compositeDisposable = CompositeDisposable()

    init {
        // Each distinct emission is only logged; nothing else uses the mapping here.
        repository.recordingMappingSubject
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .subscribe {
                    Timber.e("repository.recordingMappingSubject.subscribe")
                }
                .addTo(compositeDisposable)

        channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe { chanList -> channels = chanList }
                .addTo(compositeDisposable)

        // There is no subscribeOn, so this runs on whatever scheduler the source uses. The
        // coverflow is posted only when both the params and their coverflow are non-null.
        providerRepository.getProviderParams()
                .subscribe { providerParams: ProviderParams?, t: Throwable? ->
                    providerParams?.coverflow?.let(coverflow::postValue)
                    t?.also { Timber.e(it) }
                }.addTo(compositeDisposable)

    }

    /**
     * A jobId of -1 means no series job. For example, loadContent(Single, 42, 2) loads the
     * recordings of job 42, season 2, while loadContent(Single) loads all single recordings. The
     * season is passed on unchanged.
     */
    fun loadContent(contentType: ProgramEntry.Epg.RecordingType,
                    jobId: Int = -1,
                    season: Int = -1
    ) {
        when (contentType) {
            ProgramEntry.Epg.RecordingType.None -> loadRecordingScheduled()

            ProgramEntry.Epg.RecordingType.Single -> {
                if (jobId == -1) loadRecordings()
                else loadRecordingsOfSeries(jobId, season)
            }

            ProgramEntry.Epg.RecordingType.Series -> loadSeriesRecordings()
        }

    }

    private fun loadRecordings() {

        val noChannelsFound = channels == null

        if (noChannelsFound) {
            // When no channel list is cached, this call only starts a channel fetch and posts
            // nothing to recordings. Fetch errors are logged, falling back to a fixed text when
            // the message is null.
            channelDataRepository.fetchTvChannels()
                    .subscribe(
                            { },
                            { Log.e(TAG, it.localizedMessage ?: "fetchTvChannels failed!")
                            }
                    )
        }
        else
            Single.zip(
                    repository.loadRecordingList(),
                    Single.just(channels),
                    BiFunction { a, b -> Pair(a, b) }
            )
                    .subscribeOn(Schedulers.io())
                    .subscribe { pair, error ->
                        pair?.let {
                            val (recList, chanList) = it
                            val willDisplay = mutableListOf<Pair<Recording, ChannelData?>>()

                            // The matching reads the channels property again, not the zipped
                            // chanList. A recording with no matching channel is left out. A
                            // recording that matches several distinct channels appears once per
                            // match. For one channel, a match on the main channel wins over a
                            // match on its sub-channel.
                            recList.forEach { rec ->
                                channels?.distinct()?.forEach { channel ->
                                    if (channel.systemName == rec.chName) willDisplay.add(Pair(rec, channel))
                                    else if (channel.subChannel?.systemName == rec.chName)
                                        willDisplay.add(Pair(rec, channel.subChannel))
                                }
                            }

                            // Success is posted even when nothing matched, giving an empty list.
                            recordings.postValue(Resource.success(willDisplay))
                        }
                        error?.let { recordings.postValue(Resource.error(it)) }
                    }
                    .addTo(compositeDisposable)
    }

    private fun loadSeriesRecordings() {
        repository.loadRecordingSeriesList(true)
                .subscribeOn(Schedulers.io())
                .subscribe { recList, error ->
                    recList?.let {
                        val willDisplay = mutableListOf<Pair<RecordingSeries, ChannelData?>>()

                        // Takes a local snapshot so that an update to channels in the middle of
                        // the loop can't change the result.
                        val chans = channels
                        recList.forEach { ser ->
                            if (chans == null) willDisplay.add(Pair(ser, null))
                            chans?.distinct()?.forEach { channel ->
                                if (channel.systemName == ser.channelName) willDisplay.add(Pair(ser, channel))
                                else if (channel.subChannel?.systemName == ser.channelName)
                                    willDisplay.add(Pair(ser, channel.subChannel))
                            }
                        }

                        seriesRecordings.postValue(Resource.success(willDisplay))
                    }

                    error?.let { seriesRecordings.postValue(Resource.error(it)) }
                }
                .addTo(compositeDisposable)
    }

    private fun loadRecordingsOfSeries(jobId: Int, season: Int = -1) {
        repository.loadRecordingList(jobId, season)
                .subscribeOn(Schedulers.io())
                .subscribe { recList, error ->
                    recList?.let {
                        // One channel is resolved for the whole list from the first recording's
                        // channel name. When several channels match, the last one wins because
                        // each match overwrites the value.
                        var channelData: ChannelData? = null
                        channels?.distinct()?.forEach { channel ->
                            if (channel.systemName == recList.getOrNull(0)?.chName) channelData = channel
                            else if (channel.subChannel?.systemName == recList.getOrNull(0)?.chName)
                                channelData = channel.subChannel
                        }

                        // Sorts a copy, so recList itself is not reordered.
                        val sortedrecList = ArrayList<Recording>()
                        sortedrecList.addAll(recList)

                        // sortBy puts recordings with a null series number first. For example,
                        // numbers 3, null, 1 become null, 1, 3.
                        if (sortedrecList.size > 1) sortedrecList.sortBy { it.series?.number }

                        // Every recording is kept. Each one gets the same channel, or null when no
                        // channel matched.
                        channelData?.let { chan ->
                            recordings.postValue(Resource.success(sortedrecList.map { Pair(it, chan) }))
                        } ?: run {
                            recordings.postValue(Resource.success(sortedrecList.map { Pair(it, null)}))
                        }
                    }

                    error?.let { recordings.postValue(Resource.error(it)) }
                }
                .addTo(compositeDisposable)
    }

    private fun loadRecordingScheduled() {
        val noChannelsFound = channels == null

        if (noChannelsFound) {
            channelDataRepository.fetchTvChannels()
                    .subscribe(
                            { },
                            { Log.e(TAG, it.localizedMessage ?: "fetchTvChannels failed!")
                            }
                    )
        }
        else
            Single.zip(
                    repository.loadRecordingScheduled(),
                    Single.just(channels)
            ) { a, b -> Pair(a, b) }
                    .subscribeOn(Schedulers.io())

                    .subscribe { pair, error ->
                        pair?.let {
                            // Unlike loadRecordings, this matching uses the zipped chanList and
                            // compares channel ids, not system names.
                            val (recList, chanList) = it
                            val willDisplay = mutableListOf<Pair<Recording, ChannelData?>>()
                            val autoDeletedWillDisplay = mutableListOf<Pair<Recording, ChannelData?>>()

                            recList.forEach { rec ->
                                var channelValid: ChannelData? = null
                                // If several channels or sub-channels have the recording's id, the
                                // last one checked wins.
                                chanList.distinct().forEach { channel ->
                                    if (channel.id == rec.chId) {
                                        channelValid = channel
                                    } else {
                                        channel.subChannel?.let { subChannel ->
                                            if (subChannel.id == rec.chId) channelValid = subChannel
                                        }
                                    }
                                }
                                // A recording with no matching id still gets a channel built from
                                // its channel name, so no scheduled recording is dropped.
                                if (channelValid == null) {
                                    channelValid = ChannelData.getRudimentalChannelData(rec.chName)
                                }

                                // Recordings that carry a schedule go to the second group, which
                                // is shown after all recordings without one.
                                if (rec.schedule != null) autoDeletedWillDisplay.add(Pair(rec, channelValid))
                                else willDisplay.add(Pair(rec, channelValid))
                            }

                            willDisplay.sortWith(compareBy<Pair<Recording, ChannelData?>>(
                                    // ScheduleHelper has no scheduledRecordingDateTimeBegin; creationDate is its only begin-like
                                    // date (null here anyway: this list holds the recordings without schedule).
                                    { it.first.schedule?.creationDate },
                                    { it.first.name }))
                            // Only the recording name orders this group.
                            if (autoDeletedWillDisplay.size > 1) autoDeletedWillDisplay.sortBy { it.first.name }
                            // For example, an unscheduled recording "Zeta" comes before a
                            // scheduled "Alpha", because the two groups are joined in order and
                            // are not sorted together.
                            val result = willDisplay + autoDeletedWillDisplay

                            recordings.postValue(Resource.success(result))
                        }
                        error?.let { recordings.postValue(Resource.error(it)) }
                    }
                    .addTo(compositeDisposable)
    }

    fun addRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        repository.pushMessageBoxAddRecording(channel, epgEntry)
    }

    /**
     * Posts either a success or an error to spaceCountObject for each call.
     */
    fun loadRecordingSpace() {
        repository.loadRecordingSpace()
                .subscribeOn(Schedulers.io())
                .subscribe { result, error ->
                    result?.let { spaceCountObject.postValue(Resource.success(it)) }
                    error?.let { spaceCountObject.postValue(Resource.error(it)) }
                }
                .addTo(compositeDisposable)
    }

    /**
     * The optional action is passed to the repository together with the entry.
     */
    fun deleteRecording(epgEntry: ProgramEntry.Epg, action: (() -> Any)? = null) {
        repository.pushMessageBoxDeleteRecording(epgEntry, action)
    }

    fun deleteRecording(recording: Recording, action: (() -> Any)? = null) {
        repository.pushMessageBoxDeleteRecording(recording, action)
    }

    fun deleteSeries(series: RecordingSeries, season: Int? = null, action: (() -> Any)?) {
        repository.pushMessageBoxDeleteSeries(series, season, action)
    }

    /**
     * Uses the same repository call as deleteRecording(Recording).
     */
    fun deleteSeriesRecordingJob(recording: Recording, action: (() -> Any)? = null) {
        repository.pushMessageBoxDeleteRecording(recording, action)
    }

    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        // The single-or-series question appears only when the entry has series data and seriesPvr
        // is exactly true; a null seriesPvr counts as false. Every other case adds a single
        // recording directly.
        if ((epgEntry.series != null) && channel.seriesPvr == true) {
            repository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        } else
            addRecording(channel, epgEntry)
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the init subscriptions and the loader subscriptions together.
        compositeDisposable.dispose()
    }

    fun loadDetailsForSelectedItem(cover: CoverFlowDataModel.PvrCover) {
        Timber.e("loadDetailsForSelectedItem")
        // The recording is posted right away so the selection shows at once. It is posted again
        // below once its details have been attached.
        selectedItem.postValue(cover.recording)
        repository.getDetailsForRecording(cover.recording.jobId)
                .subscribe ({ details ->
                    cover.recording.details = details
                    selectedItem.postValue(cover.recording)
                    selectedItemImages.postValue(details.imageList)
                    // When the details have no description, the recording's short description is
                    // shown instead.
                    selectedItemDescription.postValue(details.description ?: cover.recording.shortDescription)
                }, { Timber.e(it) })
                .addTo(compositeDisposable)
    }

}
