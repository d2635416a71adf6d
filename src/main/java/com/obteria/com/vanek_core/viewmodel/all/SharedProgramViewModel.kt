/*
 * ViewModel holding LiveData that screens using the same owner can share: a selected program with
 * its channel, and a pager time.
 */
package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import java.util.Date

import kotlin.Pair

class SharedProgramViewModel : ViewModel() {

    private val TAG = javaClass.name

    /**
     * Either the program or the channel in the pair may be null.
     */
    val sharedData: MutableLiveData<Pair<ProgramEntry?, ChannelData?>> = MutableLiveData<Pair<ProgramEntry?, ChannelData?>>()

    val programPagerTime = MutableLiveData<Date>()
}
