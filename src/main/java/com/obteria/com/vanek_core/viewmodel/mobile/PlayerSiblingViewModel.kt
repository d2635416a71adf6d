package com.obteria.com.vanek_core.viewmodel.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository

/**
 * State of the panel beside the player (PlayerSiblingFragment): the chosen tab, shared by the
 * portrait and the landscape panel so a rotation keeps it. Null until a tab is chosen.
 */
class PlayerSiblingViewModel(
    private val channelDataRepository: ChannelDataRepository
) : ViewModel() {
    val selectedTab: MutableLiveData<Int> = MutableLiveData()
}
