/*
 * Drives a detail screen for a single TV programme or a recording, publishing channel, text,
 * duration and image values through LiveData. Callers pick a mode through one of the two setData
 * overloads. Both post the channel fields and hand off to getDetails, which fetches extra details
 * on an io thread. For non-recordings with several images, getDetails also starts a carousel that
 * rotates the image. The init block listens for recording-mapping changes and either re-renders
 * the screen or closes it. Every Rx subscription joins one CompositeDisposable that is cleared in
 * onCleared, while single-slot Disposable fields let a newer request cancel an older one.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.containsEntry
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import timber.log.Timber

class ProgramDetailViewModel(
    val app: Application,
    private val streamingManager: StreamingManager,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository
) : AndroidViewModel(app) {

    /**
     * One-shot commands for the view; CloseFragment is posted when the recording shown is no
     * longer in the recording mapping.
     */
    val uiCommand = SingleLiveEvent<Command>()

    sealed class Command {
        class CloseFragment : Command()
    }

    /**
     * Stays null until the Epg overload of setData posts an entry; the mapping listener and
     * prev/next navigation read it to tell programme mode from recording mode.
     */
    val epg = MutableLiveData<ProgramEntry.Epg?>()
    val recording = MutableLiveData<Recording>()
    val durationInMin = MutableLiveData<String>()
    val descriptionText = MutableLiveData<String>()
    val channelDisplayName = MutableLiveData<String>()
    val channelLogo = MutableLiveData<String>()
    var channel = MutableLiveData<ChannelData>()
    val channelProgramPair = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg?>>()

    /**
     * Observers receive the current channel and programme each time requestContextAction runs.
     */
    val dataSubject = PublishSubject.create<Pair<ChannelData, ProgramEntry.Epg>>()

    private val compositeDisposable = CompositeDisposable()

    init {
        // The first emission is the current mapping; only later changes are of interest
        recordingRepository.recordingMappingSubject
            .skip(1)
            .subscribe { mapping ->
                if (epg.value != null) {
                    // With a programme shown, the new mapping is attached to it and the screen is
                    // rebuilt through the Epg overload of setData.
                    epg.value?.recordingMapping = mapping
                    if (channel.value != null && epg.value != null) {
                        setData(channel.value!!, epg.value!!)
                    }
                } else {
                    // In recording mode the recording is refreshed only while the mapping still
                    // holds it under this channel's systemName; otherwise the view is told to
                    // close.
                    if (channel.value != null && recording.value != null) {
                        if (mapping.containsEntry(channel.value?.systemName!!, recording.value!!)) {
                            recording.value?.let { rec ->
                                rec.recordingMapping = mapping
                                setData(channel.value!!, rec)
                            }
                        } else {
                            uiCommand.postValue(Command.CloseFragment())
                        }
                    }
                }
            }
            .addTo(compositeDisposable)
    }

    /**
     * Both values must be present; the pair is pushed synchronously to dataSubject on the caller's
     * thread.
     */
    fun requestContextAction() {
        if (channel.value != null && epg.value != null) {
            dataSubject.onNext(Pair(channel.value!!, epg.value!!))
        }
    }

    /**
     * Recording mode. With no channel given, the TV channel whose systemName equals
     * recording.chName is looked up, and getDetails runs on every emission of that list. A lookup
     * still pending from an earlier call is disposed first. Description and duration come straight
     * from the recording without waiting for details.
     */
    fun setData(recording: Recording, channel: ChannelData?) {
        Timber.e("setData with Recording")
        this.recording.postValue(recording)
        imageCarouselDisposable?.dispose()

        channelLookupDisposable?.dispose()
        if (channel == null) {
            channelLookupDisposable = channelDataRepository.tvChannels
                .subscribe { channels ->
                    val data = channels.find { channelData -> channelData.systemName == recording.chName }
                    channelDisplayName.postValue(data?.displayName)
                    channelLogo.postValue(data?.logo)
                    this.channel.postValue(data)
                    data?.let { getDetails(it, recording) }
                }
                .addTo(compositeDisposable)
        } else {
            this.channel.postValue(channel)
            channelDisplayName.postValue(channel.displayName)
            channelLogo.postValue(channel.logo)
            getDetails(channel, recording)
        }
        descriptionText.postValue(recording.shortDescription)
        durationInMin.postValue(recording.getDurationFormatted())
    }

    /**
     * Programme mode. The sorter is channel.number when set, otherwise the channel's 1-based
     * position among TV channels. The image is the epgImageUrl preference prefixed to entry.image,
     * or an empty string when entry.image is empty. A null entry fetches no details.
     */
    fun setData(channel: ChannelData, entry: ProgramEntry.Epg?) {
        Timber.e("setData with ProgramEntry")
        channel.number?.let {
            channelSorter.postValue(it)
        } ?: run {
            findChannelSorter(channel.id)
        }
        imageCarouselDisposable?.dispose()
        this.channel.postValue(channel)
        entry?.let { epgEntry ->
            image.postValue(epgEntry.image.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(app.applicationContext).epgImageUrl + it } ?: "")
            getDetails(channel, epgEntry)
        }
        // For example durationInMin 45 gives " - 45 Min."; a null entry or duration gives an empty
        // string.
        durationInMin.postValue(entry?.durationInMin?.let {" - $it Min."} ?: "")
        epg.postValue(entry)
        channelProgramPair.postValue(Pair(channel, entry))
        channelDisplayName.postValue(channel.displayName)
        channelLogo.postValue(channel.logo)
    }

    /**
     * Each slot keeps only the latest request of its kind, so a new call cancels the previous
     * carousel, channel lookup or detail fetch before results for an older entry can overwrite the
     * screen.
     */
    private var imageCarouselDisposable: Disposable? = null
    private var channelLookupDisposable: Disposable? = null
    private var detailsDisposable: Disposable? = null
    /**
     * A Recording is resolved through recordingRepository by jobId; any other entry goes through
     * programRepository by channel and entry id. Both run on an io thread and publish with
     * postValue, so observers see the updates on the main thread.
     */
    private fun getDetails(channel: ChannelData, entry: ProgramEntry.Epg) {
        Timber.e("getDetails(channel = ${channel.displayName}, entry = ${entry.name}")
        imageCarouselDisposable?.dispose()
        detailsDisposable?.dispose()
        when {
            // This checks the entry passed in, not the LiveData values. Values posted earlier in
            // the same setData call only land later on the main thread.
            entry !is Recording -> {
                detailsDisposable = programRepository.getProgramEntryDetails(channel.id, entry.id)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ details ->
                        entry.details = details
                        // Reposting the same entry, now carrying details, lets observers redraw
                        // with them.
                        epg.postValue(entry)
                        channelProgramPair.postValue(Pair(channel, entry))

                        // Falls back to the entry's short description when the details have none.
                        descriptionText.postValue(details.description ?: entry.shortDescription)

                        images.postValue(entry.details?.imageList)

                        // The size is compared after the elvis, so a missing list counts as 0; the
                        // carousel only starts with two or more images.
                        val imageList = if (entry.details?.imageList?.size ?: 0 > 1) {
                            // With three images, ticks one imageRefreshInterval apart show index
                            // 1, 2, 0, 1 and so on; the first change comes one interval after the
                            // details arrive.
                            currImagePos = 1
                            entry.details?.imageList

                        } else {
                            null
                        }
                        // Cycle through the detail images in a carousel
                        imageList?.let {
                            imageCarouselDisposable = Observable.interval(imageRefreshInterval, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.computation())
                                .subscribe({
                                    val imagePath = imageList[currImagePos]
                                    image.postValue(imagePath)
                                    currImagePos++
                                    if (currImagePos > imageList.lastIndex) {
                                        currImagePos = 0
                                    }
                                }, {
                                    Timber.e(it.localizedMessage ?: "Unkmown Error")
                                }).addTo(compositeDisposable)
                        }
                    }, { t: Throwable ->
                        epg.postValue(entry)
                        // The entry has been posted without details; the error is only logged.
                        Timber.e(t.localizedMessage)
                    })
                    .addTo(compositeDisposable)
            }
            else -> {
                (entry as? Recording)?.let { recording ->
                    detailsDisposable = recordingRepository.getDetailsForRecording(recording.jobId)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ details ->
                            // The details go onto the entry passed in.
                            recording.details = details
                            // The recording itself is reposted, now holding details, and the
                            // channel pair is refreshed with it.
                            this.recording.postValue(recording)
                            descriptionText.postValue(details.description)
                            channelProgramPair.postValue(Pair(channel, entry))
                        }, { t: Throwable ->
                            this.recording.postValue((entry as? Recording))
                            // On failure the recording is reposted unchanged and the error logged.
                            Timber.e(t.localizedMessage)
                        })
                        .addTo(compositeDisposable)
                }
            }
        }
    }

    /**
     * Loads the entry before the shown one on the same channel and renders it with the Epg
     * overload. Nothing happens unless both channel and epg are set. No scheduler is chosen, so
     * the result arrives on whatever thread the repository emits on.
     */
    fun getPreviousEpg() {
        if (channel.value != null && epg.value != null) {
            programRepository.prevProgramEntry(channel.value!!.id, epg.value!!.id)
                .subscribe({ epg ->
                    setData(channel.value!!, epg
                    )
                }, {
                    Timber.e(it.localizedMessage ?: "getPreviousEpg failed!")
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Mirror of getPreviousEpg for the following entry.
     */
    fun getNextEpg() {
        if (channel.value != null && epg.value != null) {
            programRepository.nextProgramEntry(channel.value!!.id, epg.value!!.id)
                .subscribe ({ epg ->
                    setData(
                        channel.value!!, epg
                    )
                }, {
                    Timber.e(it.localizedMessage ?: "getNextEpg failed!")
                })
                .addTo(compositeDisposable)
        }
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg?) {
        // Requires a non-null entry; the !! throws NullPointerException on null.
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
    fun addSingleOrSeriesRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        // The single-or-series question is shown only when the entry belongs to a series and the
        // channel has seriesPvr; otherwise a single recording is requested at once.
        if (epgEntry.series != null && channel.seriesPvr) {
            recordingRepository.pushRecordSingleOrSeriesQuestion(channel, epgEntry)
        } else {
            addRecording(channel, epgEntry)
        }
    }

    /**
     * Three-digit channel position text, filled from channel.number or by findChannelSorter.
     */
    val channelSorter = MutableLiveData<String>()

    private fun findChannelSorter(channelId: Int, forTVChannels: Boolean = true) {
        val channelsSubject = if (forTVChannels) {
            channelDataRepository.getTvChannels()
        } else {
            channelDataRepository.getRadioChannels_2()
        }
        channelsSubject
            .subscribeOn(Schedulers.io())
            .subscribe({
                // indexOf plus one gives a 1-based position: a channel at index 4 yields "005".
                // With an unknown id, firstOrNull returns null, indexOf gives -1, and the text
                // becomes "000".
                val sorter = it.indexOf(it.firstOrNull { channel -> channelId == channel.id }) + 1
                channelSorter.postValue("${sorter}".padStart(3, '0'))
            }, {
                Timber.e(it.localizedMessage)
            })
            .addTo(compositeDisposable)
    }

    /**
     * Carousel period in milliseconds, read when a carousel starts, so a change takes effect from
     * the next getDetails.
     */
    var imageRefreshInterval: Long = 5000
    var image = MutableLiveData<String>()
    var images = MutableLiveData<List<String>>()
    /**
     * Next index the carousel will show; set to 1 whenever a new carousel starts.
     */
    var currImagePos = 0

    override fun onCleared() {
        super.onCleared()
        // clear disposes every subscription added, including the carousel and the mapping
        // listener.
        compositeDisposable.clear()
    }

    /**
     * Blocks the calling thread for up to five seconds waiting for the first programNow list. A
     * timeout or any other error is logged and yields null, as does a list with no entry whose
     * channel matches the channel's systemName.
     */
    fun getProgramNowForChannel(channel: ChannelData): ProgramEntry.Epg? {
        try {
            val listOfProgramNow: List<ProgramEntry> = programRepository
                .programNow()
                .timeout(5, TimeUnit.SECONDS)
                .blockingFirst()

            return listOfProgramNow.firstOrNull { it.channel == channel.systemName }?.epg
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
            return null
        }
    }
}
