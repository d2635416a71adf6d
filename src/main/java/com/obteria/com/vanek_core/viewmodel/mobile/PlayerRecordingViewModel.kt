package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

/**
 * The recording list beside the player (PlayerRecordingListFragment). No member of it is read yet.
 */
class PlayerRecordingViewModel(
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val streamingManager: StreamingManager
) : ViewModel()
