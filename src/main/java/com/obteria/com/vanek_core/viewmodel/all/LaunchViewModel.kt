/*
 * Each call of loadLaunchData checks the stored login and points the interceptor at the stored
 * domain. It then combines six provider and repository sources with Single.zip into one
 * MobileLaunchObject. The state goes out through launchObject, from loading to success or error.
 * The zip function writes the preferences before success is posted. Subscriptions stay in
 * compositeDisposable until the view model is cleared.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function6
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * The app's start: restores the stored session (domain and credentials on the interceptor), loads
 * and stores what the provider gives (params, colours, contract, rights, recording mapping) and
 * starts the channel fetching. No stored login gives an error: the login screen follows.
 */
class LaunchViewModel(
    application: Application,
    private val rightsRepository: RightsRepository,
    private val userRepository: UserRepository,
    private val providerRepository: ProviderRepository,
    private val recordingRepository: RecordingRepository,
    private val channelDataRepository: ChannelDataRepository,
    private val interceptor: CustomInterceptor
) : AndroidViewModel(application) {

    /**
     * Every state is sent with postValue, so updates may arrive from the io thread as well as the
     * caller's thread.
     */
    val launchObject = MutableLiveData<Resource<MobileLaunchObject>>()

    private val compositeDisposable = CompositeDisposable()

    fun loadLaunchData(): LiveData<Resource<MobileLaunchObject>> {
        val prefManager = PrefManager.getInstance(getApplication())
        val user = prefManager.userForDirectLogin
        // An empty domain counts as no session, just like a missing user; error(null) carries no
        // throwable.
        if (user == null || prefManager.domain.isEmpty()) {
            launchObject.postValue(Resource.error(null))
            return launchObject
        }
        // Domain and credentials must be on the interceptor before any of the requests below is
        // made.
        interceptor.setInterceptor(prefManager.domain)
        interceptor.setAuthentication(user.username, user.password)

        launchObject.postValue(Resource.loading())
        // Start time, used to record how long the launch took.
        val start = System.currentTimeMillis()
        // The fetch is triggered before zip subscribes, and its result is read back from
        // recordingMappingSubject.
        recordingRepository.fetchRecordingMapping(0)
        // zip emits only when all six sources succeed; the first failure, including the 30 s
        // mapping timeout, ends the chain with an error.
        Single.zip(
            providerRepository.getProviderParams(true),
            providerRepository.getProviderColors(VanekCore.default?.buildFlavor?.appHeaderId ?: ""),
            providerRepository.getExtendedColors(),
            providerRepository.getContractInfos(true),
            rightsRepository.loadRights(true),
            // The mapping comes through the repository's subject; a failed fetch never fills it.
            recordingRepository.recordingMappingSubject.firstOrError().timeout(30, TimeUnit.SECONDS),
            Function6 { params: ProviderParams, colors: ProviderColors, extendedColors: ExtendedColors, contractInfos: ContractInfos,
                        rights: Rights, mapping: List<RecordingMapping> ->
                prefManager.providerParams = params
                prefManager.setProviderColors(colors)
                prefManager.extendedColors = extendedColors
                prefManager.setContractInfos(contractInfos)
                // The Chromecast id is stored only when the provider sends one, so a null leaves
                // the stored value as it was.
                params.chromecastAppId?.let { prefManager.setChromecastAppId(it) }
                // Elapsed milliseconds: a start of 1000 and an end of 3500 give 2500.
                MobileLaunchObject(params, colors, contractInfos, rights, mapping, System.currentTimeMillis() - start)
            })
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Channel fetching starts only after a successful launch, before success is
                // posted.
                channelDataRepository.executeChannelFetching()
                launchObject.postValue(Resource.success(it))
            }, {
                Timber.e(it)
                launchObject.postValue(Resource.error(it))
            })
            .addTo(compositeDisposable)
        return launchObject
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes a launch still in flight, so no result is posted after the view model
        // is gone.
        compositeDisposable.clear()
    }
}
