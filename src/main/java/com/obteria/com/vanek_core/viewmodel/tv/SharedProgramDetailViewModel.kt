/*
 * Holds two independent LiveData slots, each a channel paired with an EPG entry. The class sets
 * neither, so values arrive only from callers that post them.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import kotlin.Pair

class SharedProgramDetailViewModel() : ViewModel() {

    private val TAG = javaClass.name

    val programDataDetailScreen = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg>>()
    val programDataDetail = MutableLiveData<Pair<ChannelData, ProgramEntry.Epg>>()
}
