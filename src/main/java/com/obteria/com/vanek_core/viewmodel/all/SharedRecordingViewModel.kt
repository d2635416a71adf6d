package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording

import kotlin.Pair

/**
 * sharedRecording holds recording then channel, but sharedRecordingDetail holds channel then
 * recording; check the order when reading either.
 */
class SharedRecordingViewModel : ViewModel() {

    private val TAG = javaClass.name

    /**
     *   [LiveData] holding single [Recording] and it's respective [ChannelData]
     */
    val sharedRecording: MutableLiveData<Pair<Recording, ChannelData?>> = MutableLiveData<Pair<Recording, ChannelData?>>()

    /**
     * [LiveData] holding the series recording job id as [Int]
     */
    val sharedSeriesRecordingJobId = MutableLiveData<Int>()

    /**
     * [LiveData] holding [Pair] of [ChannelData] and [Recording] for the recording detail
     */
    val sharedRecordingDetail = MutableLiveData<Pair<ChannelData, Recording>>()

}
