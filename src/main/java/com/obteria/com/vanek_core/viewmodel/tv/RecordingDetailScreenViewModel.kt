/*
 * Backs a TV recording detail screen by exposing the shown recording, its channel, description and
 * images as LiveData. setData posts what the caller already has, and when the recording has no
 * schedule, getDetails loads details on an IO thread. That request then fills in the description
 * and may start an image carousel paced by values pushed into imageRefreshInterval. Two repository
 * streams subscribed in init keep the shown recording current: watched-second updates patch it in
 * place, and mapping changes either store the new mapping or ask the view to close. Every
 * subscription is added to compositeDisposable, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.containsEntry
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class RecordingDetailScreenViewModel(
    val app: Application,
    private val streamingManager: StreamingManager,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(app){
    private val TAG  = javaClass.simpleName
    private val compositeDisposable = CompositeDisposable()

    /**
     * Delivers Command values to the view; the only one posted here is CloseFragment, when a new
     * recording mapping no longer contains the shown channel and recording.
     */
    val uiCommand = SingleLiveEvent<Command>()

    val recording = MutableLiveData<Recording>()

    val descriptionText = MutableLiveData<String>()
    val channelLogo = MutableLiveData<String>()

    var channel = MutableLiveData<ChannelData>()
    val channelRecordingPair = MutableLiveData<Pair<ChannelData, Recording>>()
    /**
     * Posted only when the details request ends, on success or failure, whereas
     * channelRecordingPair is posted at once by setData.
     */
    val channelRecordingDetailsPair = MutableLiveData<Pair<ChannelData, Recording>>()

    private var imageCarouselDisposable: Disposable? = null
    private var imageRefreshDisposable: Disposable? = null
    /**
     * Index into the details image list of the next image the carousel posts; getDetails sets it
     * to 1 and the ticker wraps it back to 0 after the last index.
     */
    var currImagePos = 0

    init {

        recordingRepository.updateRecordingWatchedSeconds
            .subscribe ({ recId ->
                recording.value?.let {
                    // The emitted pair holds a job id first and watched seconds second, both
                    // narrowed with toInt(); for example (42, 300) sets watchedSeconds to 300 on a
                    // recording whose jobId is 42.
                    if (it.jobId == recId.first.toInt()) {
                        it.watchedSeconds = recId.second.toInt()
                        recording.postValue(it)
                    }
                }
                // setData and getDetails post the same Recording instance to several LiveData, so
                // the same field may be set again here; each holder is reposted so its observers
                // are notified.
                channelRecordingPair.value?.let { channelRecordingPair ->
                    channelRecordingPair.first?.let { channel ->
                        channelRecordingPair.second?.let { recording ->
                            if (recording.jobId == recId.first.toInt()) {
                                recording.watchedSeconds = recId.second.toInt()
                                this.channelRecordingPair.postValue(Pair(channel, recording))
                            }
                        }
                    }
                }

                channelRecordingDetailsPair.value?.let { channelRecordingDetailsPair ->
                    channelRecordingDetailsPair.first?.let { channel ->
                        channelRecordingDetailsPair.second?.let { recording ->
                            if (recording.jobId == recId.first.toInt()) {
                                recording.watchedSeconds = recId.second.toInt()
                                this.channelRecordingDetailsPair.postValue(Pair(channel, recording))
                            }
                        }
                    }
                }

            },{
                Timber.e(it.localizedMessage)
            }).addTo(compositeDisposable)

        recordingRepository
            .recordingMappingSubject
            .skip(1)
            .subscribe {
                // postValue applies asynchronously, so these may still be null right after
                // setData; nothing is checked until both are set.
                if (channel.value == null || recording.value == null) return@subscribe

                // The cast requires the shown Recording to be a ProgramEntry.Epg and throws
                // otherwise.
                if (it.containsEntry(channel.value?.systemName!!, (recording.value as ProgramEntry.Epg))) {
                    recording.value?.recordingMapping = it
                } else {
                    uiCommand.postValue(Command.CloseFragment())
                }
            }.addTo(compositeDisposable)
    }

    var image = MutableLiveData<String>()
    var images = MutableLiveData<List<String>>()

    fun setData(
        rec: Recording,
        channel: ChannelData
    ) {

        Log.e(TAG, "setData with Recording")

        // Stops the carousel and interval subscription of a previously shown recording so they no
        // longer post images.
        imageCarouselDisposable?.dispose()
        imageRefreshDisposable?.dispose()

        this.channel.postValue(channel)

        channelLogo.postValue(channel.logo)
        image.postValue(rec.image)

        // Details are requested only for recordings without a schedule; otherwise images and
        // channelRecordingDetailsPair are not posted for this recording.
        if (rec.schedule == null)
            getDetails(channel, rec)

        recording.postValue(rec)

        channelRecordingPair.postValue(
            Pair(channel, rec)
        )

        descriptionText.postValue(rec.shortDescription)
    }

    private fun getDetails(channelParam: ChannelData, recording: Recording) {
        Log.e(TAG, "getDetails")

        imageCarouselDisposable?.dispose()

        recordingRepository.getDetailsForRecording(recording.jobId)
            .subscribeOn(Schedulers.io())
            .subscribe ({
                recording.details = it

                this@RecordingDetailScreenViewModel.recording.postValue(recording)

                channelRecordingDetailsPair.postValue(
                    Pair(channelParam, recording)
                )

                // Falls back to the recording's short description when the details carry none.
                descriptionText.postValue(it.description ?: recording.shortDescription)

                images.postValue(recording.details?.imageList)
                val imagesList = recording.details?.imageList
                // A carousel starts only for two or more images; with one or none the image posted
                // by setData stays.
                if ((imagesList?.size ?: 0) > 1) {
                    // Starting at 1 skips the first list image on the first tick: with three
                    // images, ticks post indices 1, 2, 0, 1 and so on.
                    currImagePos = 1
                    Log.e(TAG, "imageRefreshInterval = " + imageRefreshInterval)
                    // Restart the image carousel whenever a new refresh interval is emitted
                    imageRefreshDisposable = imageRefreshInterval
                        .subscribe {
                            Log.e(TAG, "imageRefreshInterval = " + it)

                            // Each new interval value replaces the running ticker, so only one
                            // carousel posts images at a time.
                            imageCarouselDisposable?.dispose()

                            // interval emits first after one full period, so a value of 5000 shows
                            // the next image after five seconds and every five seconds after that.
                            imageCarouselDisposable = Observable
                                .interval(it, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.computation())
                                .subscribe ({
                                    Log.e(TAG, "imageRefreshInterval = " + imageRefreshInterval)
                                    val new = imagesList?.get(currImagePos)
                                    image.postValue(new)
                                    currImagePos++
                                    if (currImagePos > (imagesList?.lastIndex ?: 0)) currImagePos = 0
                                },{
                                    Log.e(TAG, it.localizedMessage ?: "Unkmown Error")
                                })
                                .addTo(compositeDisposable)
                        }
                        .addTo(compositeDisposable)
                }

            }, {
                // On failure the recording and pair are still posted, so the screen can proceed
                // without details.
                this@RecordingDetailScreenViewModel.recording.postValue(recording)

                channelRecordingDetailsPair.postValue(
                    Pair(channelParam, recording)
                )

                Log.e(TAG, it.localizedMessage ?: "Unknown Error")
            }).addTo(compositeDisposable)
    }

    /**
     * No carousel ticks until a value is pushed here; a later subscriber receives the most recent
     * value.
     */
    val imageRefreshInterval = BehaviorSubject.create<Long>()


    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg?) {
        // entry must not be null; the !! throws before the repository is called.
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry!!)
    }

    fun addRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, epgEntry)
    }

    fun deleteRecording(recording: Recording) {
        recordingRepository.pushMessageBoxDeleteRecording(recording)
    }

    fun deleteRecording(programEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(programEntry)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription made here, including carousel tickers and the init streams.
        compositeDisposable.clear()
    }

    sealed class Command {
        class CloseFragment: Command()
    }
}
