/*
 * Holds the state of a settings screen in LiveData fields and fills them from RxJava calls to the
 * rights, channel and settings repositories. The init block starts three subscriptions at
 * construction: parental control, FSK levels and the pre/postfix values. The public methods send
 * changes back to the server and refresh the affected data. Every subscription runs on the io
 * scheduler, is posted to LiveData and is added to one CompositeDisposable, which onCleared
 * clears.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.ParentalControlObject
import com.obteria.com.vanek_core.model.settings.PrePostFix
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager

import eu.davidea.flexibleadapter.utils.Log

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import javax.inject.Inject

import retrofit2.Response

import timber.log.Timber

class SettingsViewModel @Inject constructor(
        application: Application,
        private val rightsRepository: RightsRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val settingsRepository: SettingsRepository
) : AndroidViewModel(application) {
    private val TAG = javaClass.name
    /**
     * Every subscription is added here, so onCleared can dispose any that are still running.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * No observeOn is used, so callbacks run on io threads; every field is therefore updated with
     * postValue, because LiveData.setValue only works on the main thread.
     */
    val replayActivationData = MutableLiveData<Rights>()
    val fskLevelList = MutableLiveData<List<FskLevel?>>()
    val parentalControlObject = MutableLiveData<Resource<ParentalControlObject>>()
    val prePostFix = MutableLiveData<PrePostFix?>()
    val prePostFixSaving = MutableLiveData<Resource<Response<Void>>>()

    init {
        //retrieve parental control & initial data
        settingsRepository.getParentalControl().subscribeOn(Schedulers.io())
                .subscribe {
                    parentalControlObject.postValue(it)
                }.addTo(compositeDisposable)

        settingsRepository.getFskLevels().subscribeOn(Schedulers.io())
                .subscribe {
                    Log.e(TAG, "fskLevelList subscription!!!!")
                    fskLevelList.postValue(it)
                }.addTo(compositeDisposable)

        // This callback takes a value and an error, and only one of them is non-null; only a
        // non-null value reaches the LiveData.
        settingsRepository.prePostFix.subscribeOn(Schedulers.io()).subscribe { prp, e ->
            prp?.let { prePostFix.postValue(it) }
            e?.let { Timber.e("getPrePostfix error = ${it.localizedMessage}") }
        }.addTo(compositeDisposable)
    }

    fun setSDFallback(sdFallback: SDFallbackValue) {
        // Locale.ROOT keeps the lowercasing the same in every device locale, so "ABC" becomes
        // "abc" even where locale rules would change letters such as I.
        val sdFallBackVM = sdFallback.toString().lowercase(Locale.ROOT)
        settingsRepository.setSDFallback(SettingsService.SDFallbackProxy(sdFallBackVM))
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The local preference changes only after the server accepts the new value.
                    if (it.isSuccessful) {
                        PrefManager.getInstance(getApplication<Application>().applicationContext)?.providerParams?.sdFallbackValue = sdFallback
                    }
                }, { e -> Log.e(TAG, e.localizedMessage ?: "Unknown Error") }).addTo(compositeDisposable)
    }

    fun loadSettings(forceNetwork: Boolean = false) {
        // forceNetwork is passed on to the repository; setReplayActivation passes true.
        rightsRepository.loadRights(forceNetwork).subscribeOn(Schedulers.io()).subscribe({
            replayActivationData.postValue(it)
            // Each successful rights load also refetches the TV channels.
            channelDataRepository.fetchTvChannels(true)
        }, {

        }).addTo(compositeDisposable)
    }

    fun setReplayActivation(activated: Boolean) {
        rightsRepository.setReplayActivation(activated).subscribeOn(Schedulers.io()).subscribe({
            Log.e(TAG, "setReplayActivation: rights were set successfully")
            if (it.isSuccessful) {
                // This runs only for a successful HTTP response; the forced network load refreshes
                // the replay rights after the change.
                loadSettings(true) //Load Settings from network
            }
        }, { e ->
            Log.e(TAG, "setReplayActivation: " + e.localizedMessage)
        }).addTo(compositeDisposable)
    }

    fun storeCommonSettings(prefix: Int, postfix: Int) {
        // No request is sent when both values match the stored ones. Before the first load, the
        // stored value is null, so the check fails and the request is sent.
        if (prePostFix.value?.prefix == prefix && prePostFix.value?.postfix == postfix) {
            return
        }

        settingsRepository.setPrePostFix(SettingsService.PrePostProxyObject(prefix, postfix)).subscribeOn(Schedulers.io()).subscribe { prePostResponse, e ->
            prePostResponse?.let {
                // An HTTP error response is still posted as Resource.success, so observers must
                // check isSuccessful themselves.
                prePostFixSaving.postValue(Resource.success(prePostResponse))
                Timber.e(if (prePostResponse.isSuccessful) "prepostfix changed successfully" else "there was an error changing prepostfix" )
            }
            e?.let {
                prePostFixSaving.postValue(Resource.error(e))
                Timber.e(e.localizedMessage)
            }
        }.addTo(compositeDisposable)

    }

    /**
     * Returns true when either value differs. For example, stored 5/10 with arguments 5/15 gives
     * true; with no stored data, two null arguments give false.
     */
    fun checkChangedPrePostfixValues(prefix: Int?, postfix: Int?): Boolean {
        val oldPrefix = prePostFix.value?.prefix
        val oldPostfix = prePostFix.value?.postfix

        if (oldPostfix == postfix && oldPrefix == prefix) {
            Timber.e(TAG, "checkChangedPrePostfixValues = false")
        } else {
            Log.e(TAG, "checkChangedPrePostfixValues = true")
        }
        return !(oldPostfix == postfix && oldPrefix == prefix)
    }

    fun changeMobileNetworkQuality(quality: StreamingSettingQuality) {
        // Only pushes the quality into the repository's stream; no request is made here.
        settingsRepository.mobileNetworkBitrate.onNext(quality)
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
