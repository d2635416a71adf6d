/*
 * Wires repository streams into LiveData that the main screen observes: rights, emission device
 * type, cellular-streaming flag, a QR code and mask bitmap, UI messages and the power-save time.
 * The init block first loads the emission device type while blocking for up to 15 seconds. Only if
 * that returns without error or timeout does it register a connectivity callback that reloads the
 * device type whenever the active network changes. Separate ReactiveNetwork streams refresh the
 * cellular flag and refetch channels on connectivity changes. Nearly every subscription, and the
 * callback's unregistration, goes into one CompositeDisposable that onCleared disposes; background
 * results reach LiveData through postValue.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.encodeUrl

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class MainViewModel @Inject constructor(
        application: Application,
        private val rightsRepository: RightsRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val userRepository: UserRepository,
        private val providerRepository: ProviderRepository,
        private val remoteRepository: RemoteRepository,
        private val imagesRepository: ImagesRepository,
        val settingsRepository: SettingsRepository,
        private val uiManager: UIManager
) : AndroidViewModel(application) {

    val TAG = javaClass.name
    /**
     * One-shot commands for the main activity, posted by startPlayer and by the rights load in
     * init.
     */
    val eventBusMainActivity = SingleLiveEvent<Command>()
    val rightsData = MutableLiveData<Rights>()
    val eventBusMessages = SingleLiveEvent<MessageBoxModel>()
    val cellularStreaming = MutableLiveData<Boolean>()
    /**
     * Stays null unless the TV-only QR download below succeeds; init starts that download only
     * while this is null.
     */
    val appQrCode = MutableLiveData<Bitmap?>(null)
    val alphamaskListSelector = MutableLiveData<Bitmap?>(null)
    /**
     * Holds 240 until the power-save stream in init emits a value.
     */
    val powersafemodeTime = MutableLiveData<Int>(240)

    val emissionDeviceType = MutableLiveData<DeviceType>()

    /**
     * Fed by the network callback registered in init; as a BehaviorSubject it replays the latest
     * NetworkInfo to any new subscriber.
     */
    val activeNetworkInfo: BehaviorSubject<NetworkInfo> = BehaviorSubject.create()

    /**
     * Owns the subscriptions made here and the network-callback unregistration, so one dispose in
     * onCleared ends them all.
     */
    private val compositeDisposable = CompositeDisposable()

    fun startPlayer() {
        eventBusMainActivity.postValue(Command.PlayerStart())
    }

    /**
     * blockingGet holds the calling thread until the server answers. Rights are reloaded only for
     * a successful response; any exception is logged and swallowed, so the caller gets no result
     * either way.
     */
    fun setReplayActivation(activated: Boolean) {

        try {
            val rightsResponse = rightsRepository.setReplayActivation(activated).blockingGet()

            if (rightsResponse.isSuccessful) loadRightsAfterReplayActivationChanged()
        } catch (e: Exception) {
            Timber.e("Could not set ReplayActivation")
            Timber.e(e)
        }
    }

    /**
     * Reloads rights from the network and publishes them. Channels are refetched from the network
     * only when replay is ACTIVATED or DEACTIVATED, not when it is still NOT_SET. The inner
     * channel subscription joins the same composite.
     */
    private fun loadRightsAfterReplayActivationChanged() {
        val disposableLoadRightsWithReplay = rightsRepository.loadRights(forceNetwork = true).subscribeOn(Schedulers.io())
                .subscribe { rights, throwable ->
                    rights?.let {
                        rightsData.postValue(it)
                        if (it.replayActivation == ReplayActivation.ACTIVATED || it.replayActivation == ReplayActivation.DEACTIVATED) {
                            compositeDisposable.add(channelDataRepository.fetchTvChannels(forceNetwork = true).subscribeOn(Schedulers.io()).subscribe { channelDataResponse, throwable2 ->
                                channelDataResponse?.let { Log.e(TAG, "fetchTvChannels succeeded!!!") }
                                throwable2?.let { Log.e(TAG, throwable2.localizedMessage ?: "Unknown Error") }
                            })
                        }
                    }
                    // The Single's callback gets either rights or a throwable, so only one of the
                    // two branches runs.
                    throwable?.let { Log.e(TAG, it.localizedMessage ?: "Unknown Error") }

                }
        compositeDisposable.add(disposableLoadRightsWithReplay)
    }

    fun logout() {
        // The callback runs for success and for error alike and ignores both values, so both cases
        // log the same line.
        userRepository.logout().subscribe { data, message ->
            Log.e(TAG, "User logged out!")
        }
    }

    /**
     * ReplayActivation is posted when the loaded rights report NOT_SET; PlayerStart is posted for
     * any other state or by startPlayer.
     */
    sealed class Command {

        class ReplayActivation : Command()
        class PlayerStart : Command()
    }

    init {

        // Load Emission Device Type
        if (emissionDeviceType.value == null) {
            // Subscribed before the blocking load below so that the value it pushes with onNext
            // reaches emissionDeviceType.
            val disposableInitialFetchEmissionDevice = rightsRepository.deviceType.subscribeOn(Schedulers.io()).subscribe {
                emissionDeviceType.postValue(it)
            }
            compositeDisposable.add(disposableInitialFetchEmissionDevice)
            // Load the emission device type synchronously with a timeout of 15 seconds
            if (loadEmissionDeviceTypeSynchronized()) {
                // distinctUntilChanged stops repeats of an equal NetworkInfo from each starting a
                // new background device-type request.
                compositeDisposable.add(activeNetworkInfo.subscribeOn(Schedulers.io())
                        .distinctUntilChanged()
                        .subscribe {
                            Timber.e("Current Network changed to: $it.")
                            // Load the emission device type in the background.
                            loadEmissionDeviceTypeAsync()
                        })

                // The safe cast leaves null when the service is not a ConnectivityManager, and
                // then no callback is registered.
                val connectivityManager = application.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // The callback is built inline; also() wraps its unregistration in a Disposable so
                // disposing the composite unregisters it.
                connectivityManager?.let { networkManager ->
                    networkManager.registerNetworkCallback(NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build(),
                            object : ConnectivityManager.NetworkCallback() {

                                // Publishes the system's active network info, which may describe a
                                // different network than the argument; a null value is skipped.
                                override fun onAvailable(network: Network) {
                                    super.onAvailable(network)
                                    /* NetworkInfo should have the new network info */
                                    val info: NetworkInfo? = networkManager.activeNetworkInfo
                                    info?.let {
                                        activeNetworkInfo.onNext(it)
                                    }
                                }

                                // After a loss the active network may be another transport; if
                                // none is active, nothing is emitted.
                                override fun onLost(network: Network) {
                                    super.onLost(network)
                                    val info: NetworkInfo? = networkManager.activeNetworkInfo
                                    info?.let {
                                        activeNetworkInfo.onNext(it)
                                    }
                                }
                            }.also { callback -> compositeDisposable.add(Disposables.fromAction { networkManager.unregisterNetworkCallback(callback) }) })
                }
            }
        }
        Log.e(TAG, "init and load all the stuff again!!!!!")

        // CONNECTED, CONNECTING and DISCONNECTED states recompute whether a mobile connection
        // exists. Any other state leaves cellularStreaming unchanged.
        val disposableNetworkState = ReactiveNetwork.observeNetworkConnectivity(application.applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { connectivity ->
                    if (connectivity.state() == NetworkInfo.State.CONNECTED
                            || connectivity.state() == NetworkInfo.State.CONNECTING
                            || connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        cellularStreaming.postValue(Util.hasMobileNetworkConnection(application.applicationContext))
                    }

                }
        compositeDisposable.add(disposableNetworkState)


        // skip(1) drops the first emission, so only later changes refetch channels. throttleLatest
        // with emitLast true runs the first change at once; further changes within 10 seconds
        // collapse into one run at the window's end.
        val disposableFetchChannelsOnNetworkChanged = ReactiveNetwork.observeNetworkConnectivity(application.applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .skip(1)
                .throttleLatest(10L, TimeUnit.SECONDS, true)
                .subscribe {
                    // Refetch the TV Channel Data when the network connectivity changes
                    channelDataRepository.executeChannelFetching()
                }

        compositeDisposable.add(disposableFetchChannelsOnNetworkChanged)


        // rights and replay activation
        val disposableLoadRights = rightsRepository.loadRights(forceNetwork = true)
                .subscribeOn(Schedulers.io())
                .subscribe({ data ->
                    rightsData.postValue(data)

                    // NOT_SET makes the activity ask about replay; any other value starts the
                    // player directly.
                    if (data.replayActivation == ReplayActivation.NOT_SET) {
                        eventBusMainActivity.postValue(Command.ReplayActivation())
                    } else {
                        eventBusMainActivity.postValue(Command.PlayerStart())
                    }

                }, { throwable ->
                    Log.e(TAG, throwable.localizedMessage ?: "Unknown Error")
                })
        compositeDisposable.add(disposableLoadRights)

        // Only on TV devices, and only while no QR bitmap is loaded yet.
        if (appQrCode.value == null && Util.isTV()) {
            val disposableAppQrCode = remoteRepository.loadAppQrCode()
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Unsuccessful responses are dropped silently; use() closes the body
                        // stream after decoding. If decodeStream cannot decode the bytes, it
                        // yields null, and that null is posted.
                        if (it.isSuccessful) {
                            val byteStream
                                    = it.body()?.byteStream()

                            byteStream?.use { inputStream ->
                                val bitmap = BitmapFactory.decodeStream(inputStream)
                                appQrCode.postValue(bitmap)
                            }
                        }
                    }, {
                        Timber.e(it)
                    })
            compositeDisposable.add(disposableAppQrCode)
        }

        // alphamaskImageList
        if (alphamaskListSelector.value == null) {
            // The mask image URL comes from stored provider params; if params, screen or URL is
            // null, nothing is loaded.
            val provParams = PrefManager.getInstance(getApplication<Application>().applicationContext).providerParams

            provParams?.screen?.let {
                it.alphamaskListSelector?.let { alphamask ->
                    val disposableAlphaImagesSelector
                            = imagesRepository.loadImage(alphamask.encodeUrl(), "local")
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                // Unlike the QR code, the response status is not checked here; a
                                // null body simply posts nothing.
                                val byteStream
                                        = it.body()?.byteStream()

                                byteStream?.use { inputStream ->
                                    val bitmap = BitmapFactory.decodeStream(inputStream)
                                    alphamaskListSelector.postValue(bitmap)
                                }
                            }, {
                                Timber.e(it)
                            })
                    compositeDisposable.add(disposableAlphaImagesSelector)

                }
            }
        }

        // Lacks subscribeOn, so it runs on whichever thread messageBoxSubject emits on; postValue
        // makes that safe for LiveData.
        val disposableUIMessages = uiManager.messageBoxSubject.subscribe {
            eventBusMessages.postValue(it)
        }
        compositeDisposable.add(disposableUIMessages)


        // Each emitted time is persisted to preferences before it is published.
        val disposablePSM = settingsRepository.powersafemodeTime
                .subscribeOn(Schedulers.io())
                .subscribe {
                    PrefManager
                            .getInstance(application.applicationContext)
                            .powersafemodeTime = it

                    powersafemodeTime.postValue(it)
                }
        compositeDisposable.add(disposablePSM)

        // Pushes the stored time into the repository after the subscription above exists, so any
        // emission it causes is persisted and posted.
        settingsRepository.updatePowersafemodeTime(PrefManager
                .getInstance(application.applicationContext)
                .powersafemodeTime)


    }

    /**
     * Blocks the caller, which is the constructing thread, for up to 15 seconds. It returns true
     * for any response, even one with a null deviceType, and false on timeout or error.
     */
    private fun loadEmissionDeviceTypeSynchronized(): Boolean {

        return try {
            val rightsResponse = rightsRepository.loadEmissionDeviceType().timeout(15, TimeUnit.SECONDS).blockingGet()
            val deviceType = rightsResponse.deviceType
            if (deviceType != null) {
                rightsRepository.deviceType.onNext(deviceType)
            } else {
                Timber.e("deviceType is null")
            }
            true
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            false
        }

    }

    /**
     * Same load as the synchronous one, but on the io scheduler with errors only logged; a
     * non-null result reaches emissionDeviceType through the deviceType subscription made in init.
     */
    private fun loadEmissionDeviceTypeAsync() {
        val disposable = rightsRepository.loadEmissionDeviceType()
                .subscribeOn(Schedulers.io())
                .subscribe({

                    val deviceType = it.deviceType
                    if (deviceType != null) {
                        rightsRepository.deviceType.onNext(deviceType)
                    } else {
                        Timber.e("deviceType is null")
                    }

                }, {
                    Timber.e(it.localizedMessage)
                })

        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // After dispose the composite rejects new disposables, so this ViewModel's streams cannot
        // restart.
        compositeDisposable.dispose()
    }

}
