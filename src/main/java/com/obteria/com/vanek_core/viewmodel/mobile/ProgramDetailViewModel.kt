/*
 * Backs a detail screen that shows either an EPG program entry or a recording, together with its
 * channel. A caller picks one of the two setData overloads, which post channel name, logo and
 * duration at once and then load details on the io scheduler before posting the enriched entry or
 * recording. Streams subscribed in init keep the shown item current as watched seconds, the
 * channel list or the recording mapping change, and a lost recording closes the screen. The two
 * MediatorLiveData pair the channel with the epg entry or the recording, and every subscription
 * goes into compositeDisposable, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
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

import eu.davidea.flexibleadapter.utils.Log

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class ProgramDetailViewModel(
    val app: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val recordingRepository: RecordingRepository) : AndroidViewModel(app) {

    /**
     * Timer that cycles detail images; it is disposed before each new load so only the latest
     * carousel posts to image.
     */
    private var imageCarouselDisposable: Disposable? = null
    private var channelLookupDisposable: Disposable? = null
    private val TAG = javaClass.name

    sealed class Command {
        class CloseFragment() : Command()
    }

    /**
     * Index of the next image the carousel posts; it starts at 1 and wraps to 0 after the last
     * index.
     */
    var currImagePos = 0

    val uiCommand = SingleLiveEvent<Command>()
    var image : MutableLiveData<String> = MutableLiveData()
    val epg = MutableLiveData<ProgramEntry.Epg>()
    val recording : MutableLiveData<Recording> = MutableLiveData()
    val channel = MutableLiveData<ChannelData>()
    val durationInMin = MutableLiveData<String>()
    val channelDisplayName = MutableLiveData<String>()
    val descriptionText = MutableLiveData<String?>()
    val channelLogo = MutableLiveData<String?>()
    val programInfoShort = MutableLiveData<String?>()
    var images : MutableLiveData<List<String>?> = MutableLiveData()
    val compositeDisposable = CompositeDisposable()
    val mediatorLiveDataEpg = MediatorLiveData<Pair<ChannelData?, ProgramEntry.Epg?>>()
    val mediatorLiveDataRecording = MediatorLiveData<Pair<ChannelData?, Recording?>>()

    init {

        // The event pairs a jobId with watched seconds; the held Recording is changed in place and
        // reposted so observers see the new progress.
        recordingRepository.updateRecordingWatchedSeconds.subscribe({
            val rec = recording.value
            if(rec != null && rec.jobId == it.first) {
                rec.watchedSeconds = it.second
                recording.postValue(rec)
            }
        },{
            Timber.e(it.localizedMessage)
        }).addTo(compositeDisposable)

        channelDataRepository.tvChannels.subscribeOn(Schedulers.io()).subscribe {
            // Swaps in the refreshed instance of the current channel, matched by id; it posts null
            // when no channel in the new list has that id.
            channel.postValue(it.find { it.id == channel.value?.id })
        }.addTo(compositeDisposable)

        //update recordings if we get new information from the server e.g. recording has been deleted or is now an series
        recordingRepository.recordingMappingSubject.skip(1). // please ignore init value from subject
            subscribe {
                // An EPG entry takes precedence: the new mapping is attached and setData reruns,
                // which also fetches the details again.
                if(epg.value != null) {
                    epg.value?.recordingMapping = it
                    if(channel.value != null && epg.value != null) {
                        setData(channel.value!!, epg.value!!)
                    }
                    //close the detail view if the recording is no longer in the mapping
                } else if(channel.value != null && recording.value !=null){
                    // The recording stays open only while the mapping still holds it for this
                    // channel's systemName; otherwise a one-shot CloseFragment command is posted.
                    if (it.containsEntry(channel.value?.systemName!!, recording.value!!)) {
                        recording.value?.let { rec ->
                            rec.recordingMapping = it
                            setData(rec, channel.value)
                        }
                    } else {
                        uiCommand.postValue(Command.CloseFragment())
                    }
                }
            }.addTo(compositeDisposable)


        mediatorLiveDataEpg.addSource(epg) {
            // For example, category "Drama", duration text "45 Min" and series text "S2 E5" give
            // "Drama, 45 Min - S2 E5"; a null category or series text drops that part.
            val programInfoFormat = it.details?.category
            val durationFormatted = it.getDurationFormatted(false)
            val seasonEpisode = it.getSeriesText(app.applicationContext, false)
            programInfoShort.postValue(StringBuilder().append(if (programInfoFormat == null) "" else "$programInfoFormat, ").append(durationFormatted)
                .append(if (seasonEpisode == null) "" else " - $seasonEpisode").toString())
            // Assigned directly because MediatorLiveData source callbacks run on the main thread.
            mediatorLiveDataEpg.value = Pair(channel.value, it)
        }
        mediatorLiveDataEpg.addSource(channel) {
            mediatorLiveDataEpg.value = Pair(it, epg.value)
        }

        mediatorLiveDataRecording.addSource(recording) {
            mediatorLiveDataRecording.value = combineRecData(recording, channel)
        }

        mediatorLiveDataRecording.addSource(channel) {
            mediatorLiveDataRecording.value = combineRecData(recording, channel)
        }
    }

    /**
     * Yields (null, null) unless both values are present, so observers never receive a half-filled
     * pair.
     */
    private fun combineRecData(recording: LiveData<Recording>,
                               channel: LiveData<ChannelData>) : Pair<ChannelData?, Recording?> {
        val channelValue = channel.value
        val recordingVal = recording.value
        return if(recordingVal == null || channelValue == null) {
            Pair(null, null)
        } else {
            Pair(channelValue, recordingVal)
        }

    }

    /**
     * The recording is posted at once and again when getDetails finishes, so observers see it
     * twice.
     */
    fun setData(recording: Recording, channel: ChannelData?) {
        this.recording.postValue(recording)
        imageCarouselDisposable?.dispose()
        getDetails(recording)

        channelLookupDisposable?.dispose()
        //without a given channel, look it up by the recording's channel name
        if(channel == null) {
            // This lookup subscription stays active until the next setData call or onCleared.
            channelLookupDisposable = channelDataRepository.tvChannels.subscribe {
                // Matched by systemName against the recording's chName; when nothing matches, null
                // is posted for the name, logo and channel.
                val channel = it.find { it.systemName == recording.chName }
                channelDisplayName.postValue(channel?.displayName)
                channelLogo.postValue(channel?.logo)
                this.channel.postValue(channel)
            }.addTo(compositeDisposable)
        } else {
            this.channel.postValue(channel)
            channelDisplayName.postValue(channel.displayName)
            channelLogo.postValue(channel.logo)
        }
        durationInMin.postValue(recording.getDurationFormatted())
    }

    fun setData(channel: ChannelData, entry: ProgramEntry.Epg) {

        // Stops the previous carousel so its images cannot overwrite the new entry's image.
        imageCarouselDisposable?.dispose()

        this.channel.postValue(channel)
        // The image URL is the configured EPG image prefix followed by entry.image; empty when the
        // entry has no image, so the channel logo is shown.
        image.postValue(entry.image.takeIf { it.isNotEmpty() }?.let { PrefManager.getInstance(app.applicationContext).epgImageUrl + it } ?: "")
        getDetails(channel, entry)
        // For an entry with durationInMin 90 this posts " - 90 Min.".
        durationInMin.postValue(" - ${entry.durationInMin} Min.")
        channelDisplayName.postValue(channel.displayName)
        channelLogo.postValue(channel.logo)

    }

    private var detailsDisposable: Disposable? = null
    /**
     * Only the newest detail request survives, so a slow earlier response cannot post a stale
     * entry; epg itself is posted only when this request ends.
     */
    private fun getDetails(channel: ChannelData, entry: ProgramEntry.Epg) {
        imageCarouselDisposable?.dispose()
        detailsDisposable?.dispose()
        detailsDisposable = programRepository.getProgramEntryDetails(channel.id, entry.id).
            subscribeOn(Schedulers.io()).
            subscribe({
                entry.details = it
                this.epg.postValue(entry)
                images.postValue(it?.imageList)
                // The carousel starts only with two or more images. With three, ticks every 10 s
                // post index 1, 2, 0, 1 and so on, and the first change comes after 10 s.
                if(it?.imageList?.size ?:0 > 1) {
                    currImagePos = 1
                    val array = it?.imageList
                    // rotate through the detail images every 10 seconds
                    imageCarouselDisposable = Observable.interval(10000, TimeUnit.MILLISECONDS).
                        subscribeOn(Schedulers.computation()).
                        subscribe {
                            image.postValue(array?.get(currImagePos))
                            currImagePos++
                            if(currImagePos > array?.lastIndex ?: 0) currImagePos = 0
                        }.addTo(compositeDisposable)
                }
            }, {
                // On failure the entry is still posted without details so the screen can show its
                // basic data.
                this.epg.postValue(entry)
                Log.e(TAG, it.localizedMessage ?: "Unknown Error")
            }).addTo(compositeDisposable)
    }
    /**
     * This request is held only in compositeDisposable, so a later setData does not cancel it; the
     * result is stored on the recording and reposted.
     */
    private fun getDetails(rec: Recording) {
        imageCarouselDisposable?.dispose()
        recordingRepository.getDetailsForRecording(rec.jobId).
        subscribeOn(Schedulers.io()).
        subscribe({
            rec.details = it
            recording.postValue(rec)
        }, {
            recording.postValue(rec)
            Log.e(TAG, it.localizedMessage ?: "Unknown Error")
        }).addTo(compositeDisposable)
    }

    fun addRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        // Hands channel and entry to the repository, which pushes the matching message box.
        recordingRepository.pushMessageBoxAddRecording(channel, entry)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)
    }

    /**
     * When both a recording and an epg entry are set, a delete message box is pushed for each.
     */
    fun deleteRecording() {
        recording.value?.let { recordingRepository.pushMessageBoxDeleteRecording(it) }
        epg.value?.let { recordingRepository.pushMessageBoxDeleteRecording(it) }
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every collected subscription, including the carousel, lookup and detail
        // requests.
        compositeDisposable.clear()
    }

}
