/*
 * Builds the radio screen's list, pairing each radio channel with its current programme and a flag
 * for whether it is the one now streaming. The init block publishes the provider's radio settings
 * and logo option, and posts -1 to selectedIndex whenever streaming switches to something other
 * than radio. getRadioProgram zips the radio channel list, the now-playing programmes and the
 * streaming state into that list, replacing any earlier request. Subscriptions are released in
 * onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.Radio
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class RadioViewModel(
    application: Application,
    private val programRepository: ProgramRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val streamingManager: StreamingManager,
    providerRepository: ProviderRepository
) : AndroidViewModel(application) {
    var radioProgramDisposable: Disposable? = null

    val compositeDisposable = CompositeDisposable()

    var radioEntries = MutableLiveData<Resource<List<Triple<ChannelData, ProgramEntry?, Boolean>>>>()
    val selectedIndex = MutableLiveData<Int>()
    val radioParams = MutableLiveData<Radio>()
    val invertedChannelLogos = MutableLiveData<Boolean>()

    init {
        // The callback gets either params or an error; radio settings are posted only when the
        // provider params include a radio block.
        providerRepository.getProviderParams().subscribe{ params, error ->
            params?.radio?.let {
                radioParams.postValue(it)
                invertedChannelLogos.postValue(it.invertedChannelLogos)
            }
            error?.let {
                Timber.e(error)
            }
        }

        streamingManager.streamContentSubject.subscribe({
            if (it !is StreamingContentTypeRadio) {
                // -1 is posted as the selection whenever the streamed content is not radio, e.g.
                // after switching to TV.
                selectedIndex.postValue(-1)
            }
        }, {
            Timber.e(it)
        }).addTo(compositeDisposable)
    }

    /**
     * Passing false skips the loading state, so a refresh can keep the current list visible until
     * new data arrives.
     */
    fun getRadioProgram(withLoadingAnimation: Boolean = true) {
        if (withLoadingAnimation) {
            radioEntries.postValue(Resource.loading())
        }
        // Disposing the previous request first means only the latest call posts results.
        radioProgramDisposable?.dispose()
        // Zip emits once every source has produced a value, combining the nth items of each, so
        // the list is built only after channels, programmes and streaming state are all available.
        radioProgramDisposable = Observable.zip(
            channelDataRepository.getRadioChannels_2().toObservable(),
            programRepository.programNow(),
            streamingManager.streamContentSubject,
            Function3<List<ChannelData>, List<ProgramEntry>, StreamingContentType, Triple<List<ChannelData>, List<ProgramEntry>, StreamingContentType>> { t1, t2, t3 ->                Triple(t1, t2, t3)
            }).subscribeOn(Schedulers.io())
            .subscribe({ (t1, t2, t3) ->
                val map = mutableListOf<Triple<ChannelData, ProgramEntry?, Boolean>>()
                t1.forEach { channelData ->
                    val programEntry = t2.firstOrNull { it.channel == channelData.systemName }
                    // A channel is marked streaming only if radio is playing and its channel
                    // equals this one; with any non-radio content every row is false.
                    val isStreaming =
                        if (t3 is StreamingContentTypeRadio) {
                            t3.channel == channelData
                        } else {
                            false
                        }
                    map.add(Triple(channelData, programEntry, isStreaming))
                }
                radioEntries.postValue(Resource.success(map))
            }, {
                // Any failure in the three sources replaces the list with an error Resource.
                radioEntries.postValue(Resource.error(it))
            }).addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Dispose rather than clear, since the view model is finished and the composite will not
        // be reused.
        compositeDisposable.dispose()
        radioProgramDisposable?.dispose()
    }
}
