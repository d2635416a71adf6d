/*
 * Backs a TV context menu: it mirrors the channel and program being streamed into LiveData,
 * reports whether a program has a recording, and forwards watch, record, delete and option-panel
 * requests to the injected streaming manager, recording repository and UI manager. The streaming
 * subscription made at construction is held in a CompositeDisposable and cleared in onCleared, so
 * updates stop once the ViewModel is discarded. Results are posted rather than set, so these
 * methods can be called from any thread.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.UiCommandReceiver
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ContextMenuViewModel(
    private val streamingManager: StreamingManager,
    private val recordingRepository: RecordingRepository,
    private val uiManager: UIManager
) : ViewModel() {

    val programIsAlreadyRecorded = MutableLiveData<Boolean>()
    /**
     * The program half of the pair may be null when the TV content carries no program.
     */
    val currentChannelAndProgram = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg?>>()

    private val compositeDisposable = CompositeDisposable()

    init {
        // Only StreamingContentTypeTv emissions update currentChannelAndProgram; any other content
        // type leaves the last posted value in place.
        streamingManager.streamContentSubject.subscribe { contentType ->
            if (contentType is StreamingContentTypeTv){
                currentChannelAndProgram.postValue(Pair(contentType.channel, contentType.program))
            }
        }.addTo(compositeDisposable)
    }

    fun watchTVWithFirstChannel() {
        streamingManager.startChannelActionWithSpecificChannel()
    }

    fun watchChannel(channel: ChannelData) {
        streamingManager.startChannelAction(channel)
    }

    fun watchProgram(channel: ChannelData, entry: ProgramEntry.Epg) {
        streamingManager.startProgramAction(channel, entry)
    }

    /**
     * Nothing is returned; observers of programIsAlreadyRecorded receive the answer, and any
     * recording type other than None counts as recorded.
     */
    fun isProgramAlreadyRecorded(channel: ChannelData, entry: ProgramEntry.Epg) {
        if (recordingRepository.getRecordingType(channel, entry) == ProgramEntry.Epg.RecordingType.None)
            programIsAlreadyRecorded.postValue(false)
        else
            programIsAlreadyRecorded.postValue(true)

    }

    /**
     * These recording methods only hand the request to the repository; no state here changes and
     * no result comes back.
     */
    fun addRecording(channel: ChannelData, epgEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxAddRecording(channel, epgEntry)
    }

    fun addSeriesRecording(channel: ChannelData, entry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxSeriesEpisode(channel, entry)
    }

    fun deleteRecording(recording: Recording) {
        recordingRepository.pushMessageBoxDeleteRecording(recording)
    }

    fun deleteRecording(programEntry: ProgramEntry.Epg) {
        recordingRepository.pushMessageBoxDeleteRecording(programEntry)
    }

    fun startOptionButtonAction() {
        // The command goes out through the UI manager's subject to whatever subscribes to it.
        uiManager.uiCommandSubject.onNext(UiCommandReceiver.Companion.Command.ShowOptionPanelInStream(92001))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the streaming subscription so it no longer posts into this ViewModel.
        compositeDisposable.clear()
    }
}
