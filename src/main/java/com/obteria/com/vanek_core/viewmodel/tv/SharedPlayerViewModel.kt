package com.obteria.com.vanek_core.viewmodel.tv

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Channels, programs and streaming are passed in rather than created here, so the view model owns
 * only its own subscriptions.
 */
class SharedPlayerViewModel(val programRepository: ProgramRepository, val channelDataRepository: ChannelDataRepository, val streamingManager: StreamingManager) : ViewModel() {

    private val TAG = javaClass.name

    val channelList = MutableLiveData<List<ChannelData>>()
    private val compositeDisposable = CompositeDisposable()


    /**
     * postValue is needed because the channel callback runs on an io thread, not the main thread.
     */
    init {
        channelDataRepository.getTvChannels()
                .subscribeOn(Schedulers.io())
                .subscribe { t1, t2 ->
                    if (t2 != null) Log.e(TAG, "Loading tv channels failed", t2)
                    else channelList.postValue(t1)
                }
                .addTo(compositeDisposable)
    }

    /**
     * Returns true only when number is at most the last index: five channels give lastIndex 4, so 0
     * to 4 pass. With no channel list loaded the bound is -1, and only negative numbers pass.
     */
    fun checkIfNumberInputIsValid(number: Int):Boolean {

        return number <= (channelDataRepository.tvChannels?.value?.lastIndex ?: -1)

    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
