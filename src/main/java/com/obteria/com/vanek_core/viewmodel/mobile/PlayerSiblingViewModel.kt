package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository

/**
 * State of the panel beside the player (PlayerSiblingFragment). No member of it is read yet.
 */
class PlayerSiblingViewModel(
    private val channelDataRepository: ChannelDataRepository
) : ViewModel()
