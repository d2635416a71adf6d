package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * The recording list beside the player (PlayerRecordingListFragment): the recordings with their
 * channels, and what plays now so that its row can be marked.
 */
class PlayerRecordingViewModel(
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val streamingManager: StreamingManager
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val recordings = MutableLiveData<Resource<List<Pair<Recording, ChannelData>>>>()

    val streamContent = MutableLiveData<StreamingContentType>()

    init {
        streamingManager.streamContentSubject
            .subscribe({ streamContent.postValue(it) }, { Timber.e(it) })
            .addTo(compositeDisposable)
        // A recording added or deleted elsewhere changes the mapping; the first value is the
        // current one.
        recordingRepository.recordingMappingSubject
            .skip(1)
            .subscribe({ loadRecordings() }, { Timber.e(it) })
            .addTo(compositeDisposable)
    }

    /**
     * Pairs each recording with the channel (or sub channel) it was recorded on, by channel id; a
     * recording whose channel is not in the list is left out.
     */
    fun loadRecordings() {
        recordings.postValue(Resource.loading())
        Single.zip(
            recordingRepository.loadRecordingList(),
            channelDataRepository.tvChannels.firstOrError(),
            BiFunction<List<Recording>, List<ChannelData>, List<Pair<Recording, ChannelData>>> { recordingList, channels ->
                recordingList.mapNotNull { recording ->
                    channels.firstNotNullOfOrNull { channel ->
                        when (recording.chId) {
                            channel.id -> channel
                            channel.subChannel?.id -> channel.subChannel
                            else -> null
                        }
                    }?.let { Pair(recording, it) }
                }
            })
            .subscribeOn(Schedulers.io())
            .subscribe({ recordings.postValue(Resource.success(it)) }, { recordings.postValue(Resource.error(it)) })
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
