/*
 * Loads a recording list, scheduled recordings, series, recording space and a combined overview
 * from a recordings repository, and publishes each result through LiveData as a Resource that
 * moves from loading to success or error. Recordings are paired with TV channels taken from a
 * channel list cached from the channel repository's stream at construction. The loaders that need
 * channels only request a channel fetch while that cache is still null, and leave their LiveData
 * in the loading state. Each later change of the repository's recording mapping reloads every
 * view, reusing the last requested job id for the recording list. Most subscriptions are collected
 * in one CompositeDisposable that is disposed in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.RecordingSeries
import com.obteria.com.vanek_core.model.recording.RecordingSpace

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import org.joda.time.DateTime

/**
 * All loaders post results with postValue from background threads, so observers receive values on
 * the main thread and may see only the latest value of a quick sequence.
 */
class RecordingViewModel(
    private val repository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository
) : ViewModel() {
    private val TAG = javaClass.simpleName

    /**
     * Null until the channel stream first emits; loadRecordings, loadRecordingScheduled and
     * loadRecordingOverview check it before doing any work.
     */
    var channels: List<ChannelData>? = null
    /**
     * Mirrors every channel list written to channels, for observers in the UI.
     */
    var observableChannelList = MutableLiveData<List<ChannelData>>()

    /**
     * Starts with CONTENT, and as a BehaviorSubject replays the latest type to each new
     * subscriber.
     */
    val recordingTypeSubject = BehaviorSubject.createDefault(
        RecordingsService.ContentType.CONTENT
    )

    /**
     * Recording Space properties
     */
    val spaceCountObject = MutableLiveData<Resource<RecordingSpace>>()

    /**
     * Normal recordings (series and single recordings)
     */
    val singleRecordings = MutableLiveData<Resource<List<Pair<Recording, ChannelData>>>>()

    /**
     * Scheduled recordings, it's like single recordings
     */
    val scheduledRecordings = MutableLiveData<Resource<List<Pair<Recording, ChannelData>>>>()

    /**
     * contain series recordings
     */
    val seriesRecordings = MutableLiveData<Resource<List<RecordingSeries>>>()

    /**
     * series found by loadSeriesJob
     */
    val recordingSeries = MutableLiveData<RecordingSeries>()

    /**
     * object containing single, scheduled and series recordings and the recording space
     */
    val recordingOverviewObject = MutableLiveData<Resource<RecordingOverviewObject>>()

    /**
     * Built inside a single zip, so all four parts come from the same combined load and are posted
     * together or not at all.
     */
    data class RecordingOverviewObject(
        val singleRecordings: List<Pair<Recording, ChannelData>>,
        val scheduledRecordings: List<Pair<Recording, ChannelData>>,
        val seriesRecordings: List<RecordingSeries>,
        val space: RecordingSpace
    )

    /**
     * Holds the subscriptions that must stop posting once the view model is cleared.
     */
    private val compositeDisposable = CompositeDisposable()

    // store last loaded job to reload it when the recordings change
    private var lastLoadedJobId = -1

    /**
     * The channel subscription is set up first, so the cache can already be filled when a mapping
     * change triggers the loaders.
     */
    init {
        channelDataRepository.tvChannels
            .subscribe {
                channels = it
                observableChannelList.postValue(it)
            }
            .addTo(compositeDisposable)

        // The first emission is skipped so that subscribing here does not start a reload. Only
        // later changes to the mapping reload space, recordings, series, scheduled recordings and
        // the overview.
        repository.recordingMappingSubject
            .skip(1) // skip initial value
            .subscribe {
                Log.e(TAG, "update recordings after deleting one")
                loadRecordingSpace()
                // The default job id -1 means no job filter. For example, after loadRecordings(42)
                // a mapping change reloads job 42, while after loadRecordings() it reloads the
                // unfiltered list.
                if (lastLoadedJobId > 0) {
                    // a previously loaded recordings should be reloaded
                    loadRecordings(lastLoadedJobId)
                } else {
                    loadRecordings()
                }
                loadSeriesRecordings()
                loadRecordingScheduled()
                loadRecordingOverview()
            }
            .addTo(compositeDisposable)
    }

    /**
     * Stores jobId before loading, so the refresh in init repeats this same request. The list is
     * posted as pairs of recording and channel, matched by the channel's system name.
     */
    fun loadRecordings(jobId: Int = -1) {
        lastLoadedJobId = jobId
        singleRecordings.postValue(Resource.loading())
        if (channels == null) {
            // This call posts no result for the recording list, so singleRecordings stays in
            // loading until loadRecordings is called again with channels cached.
            channelDataRepository.fetchTvChannels()
                .subscribe({}, {
                    Log.e(TAG, it.localizedMessage ?: "fetchTvChannels failed!")
                })
        } else {
            // Single.just captures the channel list as it is at call time, and zip waits for the
            // repository's recording list before emitting both together.
            Single.zip(
                repository.loadRecordingList(jobId = jobId, season = null),
                Single.just(channels),
                BiFunction<List<Recording>, List<ChannelData>?, Pair<List<Recording>, List<ChannelData>?>> { recordings, channels ->
                    Pair(recordings, channels)
                }
            )
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val recordings = it.first
                    val channels = it.second
                    val assignedRecordings = mutableListOf<Pair<Recording, ChannelData>>()
                    // Matches against the current this.channels field. A recording whose chName
                    // equals a channel's systemName is paired with that channel, one that equals
                    // its subChannel's systemName is paired with the subChannel, and one that
                    // matches nothing is dropped. A recording matching several channels is added
                    // once for each match.
                    for (recording in recordings) {
                        this.channels?.forEach {
                            if (it.systemName == recording.chName) {
                                assignedRecordings.add(Pair(recording, it))
                            } else if (it.subChannel?.systemName == recording.chName) {
                                assignedRecordings.add(Pair(recording, it.subChannel!!))
                            }
                        }
                    }
                    singleRecordings.postValue(Resource.success(assignedRecordings))
                }, {
                    singleRecordings.postValue(Resource.error(it))
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Same flow and system-name matching as loadRecordings, but for the repository's scheduled
     * recordings, and without changing lastLoadedJobId.
     */
    fun loadRecordingScheduled() {
        scheduledRecordings.postValue(Resource.loading())
        if (channels == null) {
            channelDataRepository.fetchTvChannels()
                .subscribe({}, {
                    Log.e(TAG, it.localizedMessage ?: "fetchTvChannels failed!")
                })
        } else {
            Single.zip(
                repository.loadRecordingScheduled(),
                Single.just(channels),
                BiFunction<List<Recording>, List<ChannelData>, Pair<List<Recording>, List<ChannelData>>> { recordings, channels ->
                    Pair(recordings, channels)
                }
            )
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val recordings = it.first
                    val channels = it.second
                    val assignedRecordings = mutableListOf<Pair<Recording, ChannelData>>()
                    for (recording in recordings) {
                        this.channels?.forEach {
                            if (it.systemName == recording.chName) {
                                assignedRecordings.add(Pair(recording, it))
                            } else if (it.subChannel?.systemName == recording.chName) {
                                assignedRecordings.add(Pair(recording, it.subChannel!!))
                            }
                        }
                    }
                    scheduledRecordings.postValue(Resource.success(assignedRecordings))
                }, {
                    scheduledRecordings.postValue(Resource.error(it))
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * No channel pairing is needed here, so this runs even while channels is null. The callback
     * gets either a list or a throwable and posts success or error to match.
     */
    fun loadSeriesRecordings() {
        seriesRecordings.postValue(Resource.loading())
        repository.loadRecordingSeriesList(splitSeason = false)
            .subscribeOn(Schedulers.io())
            .subscribe { list, throwable ->
                list?.let { seriesRecordings.postValue(Resource.success(it)) }
                throwable?.let { seriesRecordings.postValue(Resource.error(throwable)) }
            }
            .addTo(compositeDisposable)
    }

    /**
     * Like loadSeriesRecordings, this needs no channels, so it is the one loader in init's refresh
     * that never waits on the channel cache.
     */
    fun loadRecordingSpace() {
        spaceCountObject.postValue(Resource.loading())
        repository.loadRecordingSpace()
            .subscribeOn(Schedulers.io())
            .subscribe { recordingSpace, throwable ->
                recordingSpace?.let { spaceCountObject.postValue(Resource.success(recordingSpace)) }
                throwable?.let { spaceCountObject.postValue(Resource.error(throwable)) }

            }
            .addTo(compositeDisposable)
    }

    /**
     * Deletion only goes through the repository. This view model refreshes its lists only when
     * recordingMappingSubject emits.
     */
    fun deleteRecording(recording: Recording) {
        repository.pushMessageBoxDeleteRecording(recording)
    }

    /**
     * Passes all arguments straight to the repository, including the action callback and the flag
     * for deleting every episode.
     */
    fun deleteSeriesRecording(msg: String, jobId: Int, name: String, action: () -> Any, deleteAllEpisode: Boolean) {
        repository.pushMessageBoxDeleteSeriesRecording(msg, jobId, name,  action, deleteAllEpisode)
    }

    /**
     * season defaults to null and action may be null. Both are forwarded unchanged to the
     * repository.
     */
    fun deleteSeries(series: RecordingSeries, season: Int? = null, action: (() -> Any)? ) {
        repository.pushMessageBoxDeleteSeries(series, season, action)
    }

    /**
     * first throws NoSuchElementException when no series has this jobId, so that case ends in the
     * error callback and is only logged. On a match, the recordings for the job load first, which
     * sets lastLoadedJobId, and then the series is posted.
     */
    fun loadSeriesJob(jobId: Int) {
        repository.loadRecordingSeriesList(splitSeason = false)
            .map { seriesList ->
                seriesList.first { it.jobId == jobId }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it != null) {
                    loadRecordings(jobId = it.jobId)
                    recordingSeries.postValue(it)
                }
            }, {
                Log.e(TAG, it.localizedMessage ?: "unknown error")
            })
            .addTo(compositeDisposable)
    }

    /**
     * Any error in the four zipped sources fails the whole overview with a single error Resource.
     * Unlike loadRecordings, channels here are matched by id against chId rather than by system
     * name.
     */
    fun loadRecordingOverview() {
        recordingOverviewObject.postValue(Resource.loading())
        if (channels == null) {
            channelDataRepository.fetchTvChannels()
                .subscribe({}, {
                    Log.e(TAG, it.localizedMessage ?: "fetchTvChannels failed!")
                })
        } else {
            // Neither the unfiltered list nor the scheduled list is loaded until the outer zip
            // subscribes, since these are only Single definitions.
            val recordings = Single.zip(
                repository.loadRecordingList(),
                Single.just(channels),
                BiFunction<List<Recording>, List<ChannelData>?, Pair<List<Recording>, List<ChannelData>?>> { recordings, channels ->
                Pair(recordings, channels)
            })
            val scheduledRecordings = Single.zip(
                repository.loadRecordingScheduled(),
                Single.just(channels),
                BiFunction<List<Recording>, List<ChannelData>, Pair<List<Recording>, List<ChannelData>?>> { recordings, channels ->
                Pair(recordings, channels)
            })

            Single.zip(
                recordings,
                scheduledRecordings,
                repository.loadRecordingSeriesList(splitSeason = false),
                repository.loadRecordingSpace(),
                Function4 { singleRecordingsWithChannels, scheduledRecordingsWithChannels, series, space ->

                    val singleRecordings = singleRecordingsWithChannels.first
                    // Uses the channel list captured by the zip, not the live this.channels field.
                    val channels = singleRecordingsWithChannels.second
                    val assignedSingleRecordings = mutableListOf<Pair<Recording, ChannelData>>()
                    for (recording in singleRecordings) {
                        channels?.forEach {
                            if (it.id == recording.chId) {
                                assignedSingleRecordings.add(Pair(recording, it))
                            } else if (it.subChannel?.id == recording.chId) {
                                assignedSingleRecordings.add(Pair(recording, it.subChannel!!))
                            }
                        }
                    }

                    val scheduledRecordings = scheduledRecordingsWithChannels.first
                    val scheduledChannels = scheduledRecordingsWithChannels.second
                    val assignedScheduledRecordings = mutableListOf<Pair<Recording, ChannelData>>()
                    for (recording in scheduledRecordings) {
                        // Same id matching as above: the recording is paired with a channel or its
                        // subChannel, and one with no matching id is left out.
                        scheduledChannels?.forEach {
                            if (it.id == recording.chId) {
                                assignedScheduledRecordings.add(Pair(recording, it))
                            } else if (it.subChannel?.id == recording.chId) {
                                assignedScheduledRecordings.add(Pair(recording, it.subChannel!!))
                            }
                        }
                    }

                    RecordingOverviewObject(
                        singleRecordings = assignedSingleRecordings,
                        scheduledRecordings = assignedScheduledRecordings,
                        seriesRecordings = series,
                        space = space
                    )
                })
                .subscribeOn(Schedulers.io())
                .subscribe({
                    recordingOverviewObject.postValue(Resource.success(it))
                }, {
                    recordingOverviewObject.postValue(Resource.error(it))
                }).addTo(compositeDisposable)
        }
    }

    /**
     * Returns a new LiveData for each call, so each caller sees only its own result: the jobId of
     * the created recording, or the error.
     */
    fun addManualRecording(channelId: Int, title: String, start: DateTime, duration: Int): MutableLiveData<Resource<Int>> {
        val response = MutableLiveData<Resource<Int>>()
        val proxy = RecordingsService.ManualRecordingProxy(channelId, title, start, duration, "", "")
        repository.addManualRecording(proxy).subscribe { t1, t2 ->
            t1?.let { response.postValue(Resource.success(t1.jobId)) }
            t2?.let { response.postValue(Resource.error(t2)) }
        }
        return response
    }

    /**
     * Disposing stops the subscriptions collected in compositeDisposable from posting to LiveData
     * after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
