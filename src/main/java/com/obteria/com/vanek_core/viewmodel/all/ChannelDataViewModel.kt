/*
 * Loads TV and radio channel lists, lets a screen reorder them, detects whether the order differs
 * from the loaded one, and saves or resets the sorting through the repository. Loading, comparing
 * and saving post their results to LiveData, often wrapped as loading, success or error.
 * originalChannels records the list last loaded or saved. changedChannels holds the edited order,
 * which nothing in this class assigns, so callers must set it before comparing or saving.
 * Subscriptions share one CompositeDisposable that is cleared when the ViewModel is cleared.
 */
package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Response

import timber.log.Timber

class ChannelDataViewModel constructor(
    private val repository: ChannelDataRepository,
    private val providerRepository: ProviderRepository
) : ViewModel() {
    /**
     * Every asynchronous subscription is added here so that onCleared can dispose it and stop late
     * callbacks from posting.
     */
    val compositeDisposable = CompositeDisposable()
    private val _channels = MutableLiveData<Resource<List<ChannelData>>>()
    val channels = _channels

    private val _channelsForSorting = MutableLiveData<Resource<List<ChannelData>>>()
    val channelsForSorting = _channelsForSorting

    private val _hasChannellistChanged = MutableLiveData<Boolean>()
    val hasChannellistChanged = _hasChannellistChanged

    private val _channellistSaving = MutableLiveData<Resource<Response<Void>>>()
    val channellistSaving = _channellistSaving

    var originalChannels: List<ChannelData>? = null
    var changedChannels: List<ChannelData>? = null

    fun getRadioChannels() {
        _channels.postValue(Resource.loading())
        repository.radioChannels
            .subscribeOn(Schedulers.io())
            .subscribe(
                { channels -> _channels.postValue(Resource.success(channels)) },
                { error -> _channels.postValue(Resource.error(error)) }
            ).addTo(compositeDisposable)
    }

    fun getChannels() {
        _channels.postValue(Resource.loading())
        repository.getTvChannels()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { channels -> _channels.postValue(Resource.success(channels)) },
                { error -> _channels.postValue(Resource.error(error)) }
            ).addTo(compositeDisposable)
    }

    fun getRadioChannelsForSorting() {
        _channelsForSorting.postValue(Resource.loading())

        // With no pending edit the list is fetched and remembered as the baseline for
        // isChannellistEqual. Otherwise the edited order is shown again without a network call, so
        // reopening the sorting screen keeps unsaved changes.
        if (changedChannels == null) {
            repository.radioChannels
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { channels ->
                        originalChannels = channels
                        _channelsForSorting.postValue(Resource.success(channels))
                    },
                    { error -> _channelsForSorting.postValue(Resource.error(error)) }
                ).addTo(compositeDisposable)
        } else {
            _channelsForSorting.postValue(Resource.success(changedChannels!!))
        }
    }

    fun getChannelsForSorting() {
        _channelsForSorting.postValue(Resource.loading())

        // Same flow as the radio variant: fetch and set the baseline only while no edited list
        // exists.
        if (changedChannels == null) {
            repository.tvChannels
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { channels ->
                        originalChannels = channels
                        _channelsForSorting.postValue(Resource.success(channels))
                    },
                    { error -> _channelsForSorting.postValue(Resource.error(error)) }
                ).addTo(compositeDisposable)
        } else {
            _channelsForSorting.postValue(Resource.success(changedChannels!!))
        }
    }

    fun isChannellistEqual() {
        // A missing list on either side counts as a change
        val original = originalChannels?.toTypedArray()
        val changed = changedChannels?.toTypedArray()
        // contentDeepEquals compares elements pairwise by position, so order matters. With
        // original [A, B] and changed [B, A], isEqual is false and true is posted as "changed".
        val isEqual = if (original != null && changed != null) original contentDeepEquals changed else false
        _hasChannellistChanged.postValue(!isEqual)
    }

    fun saveChannellist() {
        // Does nothing while no edited list is set. No loading state is posted for saving, so
        // observers only see the final success or error.
        changedChannels?.let { changedChannels ->
            repository.saveChannelOrder(changedChannels)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        _hasChannellistChanged.postValue(false)
                        _channellistSaving.postValue(Resource.success(response))
                        // Making the saved list the new baseline means a later isChannellistEqual
                        // call finds equal content and reports no change. On error, the baseline
                        // and the changed flag stay as they were.
                        originalChannels = changedChannels
                    },
                    {
                        _channellistSaving.postValue(Resource.error(it))
                    }
                ).addTo(compositeDisposable)
        }
    }

    fun saveChannellistRadio() {
        changedChannels?.let { changedChannels ->
            repository.saveChannelOrderRadio(changedChannels)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        _channellistSaving.postValue(Resource.success(response))
                        _hasChannellistChanged.postValue(false)
                        // The radio save posts the same success updates as the TV save, in a
                        // different order.
                        originalChannels = changedChannels
                    },
                    {
                        _channellistSaving.postValue(Resource.error(it))
                    }
                ).addTo(compositeDisposable)
        }
    }

    fun resetRadioChannelSorting() {
        // blockingGet runs on the calling thread and waits up to two seconds. A timeout surfaces
        // as an exception and is only logged by the catch below.
        try {
            val result = repository.resetChannelSorting()
                .timeout(2, TimeUnit.SECONDS)
                .blockingGet()
            if (result.isSuccessful) {
                // The cached channels are dropped only after a successful response.
                repository.removeChannelCache()
            } else {
                Timber.e("resetChannelSorting failed!")
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    fun resetTvChannelSorting() {
        try {
            // Follows the same blocking, timeout and cache-removal rules as the radio reset.
            val result = repository.resetChannelSorting()
                .timeout(2, TimeUnit.SECONDS)
                .blockingGet()
            if (result.isSuccessful) {
                repository.removeChannelCache()
            } else {
                Timber.e("resetChannelSorting failed!")
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
