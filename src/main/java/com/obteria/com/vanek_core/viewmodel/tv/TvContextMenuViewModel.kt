/*
 * Feeds a TV context menu by joining the playing stream with the recording mapping, turning
 * provider panel settings into timeline and zapper LiveData, and forwarding menu actions. Whenever
 * the stream content or the mapping emits, the latest pair is combined, the mapping is written
 * onto a TV program, and the content is posted. Provider parameters are read once, at
 * construction. Play and record actions switch to the parent channel and program when both are
 * set. Both init subscriptions sit in one disposable container, which onCleared clears.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.UiCommandReceiver
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class TvContextMenuViewModel(application: Application,
                             private val streamingManager: StreamingManager,
                             private val providerRepository: ProviderRepository,
                             private val recordingRepository: RecordingRepository,
                             private val uiManager: UIManager
) : AndroidViewModel(application) {

    /**
     * Owns the two init subscriptions. Clearing it in onCleared stops further posts once the view
     * model is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    val enhancedStreamContentType = MutableLiveData<StreamingContentType>()
    val menuClick = MutableLiveData<ContextClick>()

    val timeLineSeperated = MutableLiveData<Boolean>()
    val timelineLeftMask = MutableLiveData<String>()
    val timelineRightMask = MutableLiveData<String>()
    val directNumberInputAlphaMask = MutableLiveData<String>()
    val zapperMask = MutableLiveData<String>()
    /**
     * Stays unset when the provider has no panel, because only the panel branch posts it. A posted
     * value may itself be null.
     */
    val zapperCloseTimeout = MutableLiveData<Int?>()

    init {

        //Attach the recording mapping to the program of the current stream
        Observable.combineLatest(streamingManager.streamContentSubject, recordingRepository.recordingMappingSubject, BiFunction { content, recMapping ->
            content.apply {
                // Other content types pass through untouched. apply returns content itself, so the
                // program is changed in place and the same object is emitted.
                if (content is StreamingContentTypeTv) {
                    content.program?.recordingMapping = recMapping
                }
            }
        })
                .subscribeOn(Schedulers.io())

                .subscribe({
                    // postValue is used because emissions may arrive off the main thread, where
                    // setValue on LiveData would throw.
                    enhancedStreamContentType.postValue(it)
                }, {
                    Timber.e(it)
                })
                .addTo(compositeDisposable)

        //Provider configuration
        providerRepository.getProviderParams().subscribe { providerParams, throwable ->
            providerParams?.let {
                // Without a panel, all four masks become empty strings, and timeLineSeperated and
                // zapperCloseTimeout are never posted.
                if (providerParams.panel == null){
                    timelineLeftMask.postValue("")
                    timelineRightMask.postValue("")
                    zapperMask.postValue("")
                    directNumberInputAlphaMask.postValue("")
                }else {
                    directNumberInputAlphaMask.postValue("")
                    timeLineSeperated.postValue(providerParams.panel.timelineSeperated)
                    zapperCloseTimeout.postValue(providerParams.panel.zapperCloseTimeout)
                    // Comparing with true treats null as not separated. In that case the left and
                    // right masks keep their earlier values or stay unset.
                    if (providerParams.panel.timelineSeperated == true) {
                        timelineLeftMask.postValue("${providerParams.panel.timelineLeftMask}")
                        timelineRightMask.postValue("${providerParams.panel.timelineRightMask}")
                    }
                    zapperMask.postValue("${providerParams.panel.zapperMask}")
                }
            }

                // Errors are only logged, and every mask keeps its previous value.
                throwable?.let {
                    Timber.e(it)
                }
            }.addTo(compositeDisposable)



    }

    fun watchTVWithFirstChannel() {
        streamingManager.startChannelActionWithSpecificChannel()
    }

    fun watchChannel(channel: ChannelData, program: ProgramEntry.Epg?, deviceType: DeviceType?) {
        // A child channel plays its parent only when the program has a parent, a device type is
        // given, and live rights for the parent come back ALLOWED. For example, a null deviceType
        // always plays the child channel itself.
        if (channel.parentChannel != null) {

            if (program?.parentProgram != null && deviceType != null &&
                Util.getWatchingLiveRights(
                    channel.parentChannel,
                    program?.parentProgram,
                    deviceType,
                    getApplication<Application>().applicationContext
                ) == Right.ALLOWED
            ) {streamingManager.startChannelAction(channel.parentChannel!!)
            } else {
                streamingManager.startChannelAction(channel)
            }
        } else {
            streamingManager.startChannelAction(channel)
        }
    }

    /**
     * Uses the given channel and entry unless both the channel and its EPG data have parents. A
     * parent channel alone is not enough.
     */
    fun watchProgram(channel: ChannelData, entry: ProgramEntry) {
        if (channel.parentChannel != null && entry.epg.parentProgram != null){
            streamingManager.startProgramAction(channel.parentChannel!!,entry.epg.parentProgram!!)
        } else streamingManager.startProgramAction(channel, entry)
    }

    fun startRecordingFromBeginning(recording: Recording,) {
        //Start recording from beginning
        streamingManager.startRecordingAction(recording,false)
    }

    /**
     * Same rule as watchProgram: the parent pair is used only when both parents exist.
     */
    fun addRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        if (channel.parentChannel != null && epgEntry.parentProgram != null)recordingRepository.pushMessageBoxAddRecording(channel.parentChannel!!, epgEntry.parentProgram!!) else recordingRepository.pushMessageBoxAddRecording(channel, epgEntry)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) {

        if (channel.parentChannel != null && entry.parentProgram != null) recordingRepository.pushMessageBoxSeriesEpisode(channel.parentChannel!!,entry.parentProgram!!) else recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)

    }

    /**
     * Overloaded so a delete can start from a recording or from an EPG entry. Both versions only
     * hand off to the repository.
     */
    fun deleteRecording(recording: Recording) {
        recordingRepository.pushMessageBoxDeleteRecording(recording)
    }


    fun deleteRecording(programEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(programEntry)
    }

    fun startOptionButtonAction(){
        // Pushes a command onto the shared UI subject that asks for the option panel in the
        // stream.
        uiManager.uiCommandSubject.onNext(UiCommandReceiver.Companion.Command.ShowOptionPanelInStream(92001))
    }

    companion object {
        enum class ContextClick {
            LEFT, RIGHT, UP, DOWN, CENTER
        }

    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
