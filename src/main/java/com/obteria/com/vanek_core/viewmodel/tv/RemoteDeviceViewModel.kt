/*
 * Exposes LiveData for listing and deleting paired remote devices and for pairing a new one
 * through an expiring QR code token. On construction it reads preferences, starts a device load,
 * fetches provider params for maxMobiles, posts the store images and starts a one-second timer.
 * Each timer tick calls updateQrCodeExpire, which counts down the current token's remaining
 * seconds and calls generateQrCode once the token expires. generateQrCode fetches a token and then
 * polls getTokenSuccessCallback for it until a pairing result arrives. Rx subscriptions are added
 * to compositeDisposable, which onCleared clears along with cancelling the timer.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.MobileConnectColorsV2
import com.obteria.com.vanek_core.model.RemoteToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import retrofit2.Response
import timber.log.Timber

class RemoteDeviceViewModel(
    application: Application,
    private val repository: RemoteRepository,
    private val providerRepository: ProviderRepository


) : AndroidViewModel(application) {
    private val TAG = javaClass.simpleName
    val useMenuBarV2: Boolean
    val devices = MutableLiveData<Resource<List<RemoteDevice>>>()
    val qrCodeToken = MutableLiveData<Resource<RemoteToken>>()
    /**
     * Seconds left on the current QR token: reset to 0 when a new token is requested, and set to 1
     * when the token has expired.
     */
    val qrCodeTokenExpire = MutableLiveData(0L)
    val tokenSuccessCallback = SingleLiveEvent<Boolean>()
    val maxMobiles =  MutableLiveData(0)
    val appStoreImage =  MutableLiveData<String>()
    val playStoreImage =  MutableLiveData<String>()
    val colors : MobileConnectColorsV2
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the latest token-poll subscription, so generateQrCode can stop polling for an earlier
     * token before polling for a new one.
     */
    private var tokenSuccessCallbackDisposable: Disposable? = null
    /**
     * TimerTask runs on the timer's own thread, not the main thread, so updateQrCodeExpire must
     * publish with postValue.
     */
    private val timer = Timer()

    init {

        // Falls back to true when the provider params or their flag are null.
        useMenuBarV2 = PrefManager.getInstance(application.applicationContext).providerParams?.useMenuBarV2 ?: true
        colors = PrefManager.getInstance(application.applicationContext).extendedColors.mobileConnectV2

        // Loads in the background, so the constructing (main) thread is not blocked.
        loadDevices()
        // A failed request or a missing mobileConnect leaves maxMobiles at its initial 0.
        providerRepository
            .getProviderParams()
            .subscribeOn(Schedulers.io())
            .subscribe{ params: ProviderParams?, throwable: Throwable? ->

                params?.apply {
                    this.mobileConnect?.let { maxMobiles.postValue(it.maxMobiles) }
                }

            }
            .addTo(compositeDisposable)

        appStoreImage.postValue(repository.getAppStoreImage())
        playStoreImage.postValue(repository.getPlayStoreImage())

        // Zero delay and a 1000 ms period: the first tick runs at once, then once per second.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateQrCodeExpire()
            }
        }, 0, 1000L)



    }


    /**
     * With blocking true the list is written with setValue, so the call must come from the main
     * thread, and it waits up to 5 seconds for the repository.
     */
    fun loadDevices(blocking: Boolean = false) {
        if (!blocking) {

            Timber.e("loadDevices")
            devices.postValue(Resource.loading())
            repository
                .getRemoteDevices()
                .subscribeOn(Schedulers.io())
                .subscribe { dev: List<RemoteDevice>?, throwable: Throwable? ->
                    dev?.apply {

                        val filtered = mutableListOf<RemoteDevice>()

                        // The == true and == false checks exclude devices whose flags are null, so
                        // only devices known to be deletable and known not to be current are kept.
                        dev.forEach {
                            // Keep only deletable devices other than the current one
                            if (it.deleteable == true && it.currentDevice == false) {
                                filtered.add(it)
                            }
                        }

                        devices.postValue(Resource.success(filtered))
                    }

                    // In the subscribe callback a result and an error are not delivered together,
                    // so only one of the two branches posts.
                    throwable?.apply { devices.postValue(Resource.error(throwable)) }
                }
                .addTo(compositeDisposable)
        } else {
            devices.value = Resource.loading()
            try
            {
                val dev: List<RemoteDevice>? = repository
                    .getRemoteDevices()
                    .timeout(5, TimeUnit.SECONDS)
                    .blockingGet()


                if (dev != null) {
                    val filtered = mutableListOf<RemoteDevice>()
                    dev.forEach {
                        // Keep only deletable devices other than the current one
                        if (it.deleteable == true && it.currentDevice == false) {
                            filtered.add(it)
                        }
                    }
                    devices.value = Resource.success(filtered)
                } else {
                    devices.value = Resource.error(null)
                }

            } catch (e: Exception)
            {
                // A timeout after 5 seconds lands here as an exception and is published as an
                // error resource.
                Timber.e(e)
                devices.value = Resource.error(e)
            }
        }
    }


    fun generateQrCode() {
        Log.e(TAG, "generateQrCode");
        // Posts loading first, so observers show the pending state until the new token arrives.
        resetQrCodeToken()
        qrCodeTokenExpire.postValue(0)

        repository
            .getRemoteToken()
            .subscribeOn(Schedulers.io())
            .subscribe { token: RemoteToken?, throwable: Throwable? ->
                token?.apply {
                    qrCodeToken.postValue(Resource.success(token))

                    // After generation register the corresponding Success Callback of the generated token
                    token.id?.apply {
                        // Stops the poll for the previous token, so only the newest token keeps
                        // polling.
                        tokenSuccessCallbackDisposable?.dispose()
                        requestTokenSuccessCallback(this)
                    }
                }

                throwable?.apply { qrCodeToken.postValue(Resource.error(throwable)) }
            }
            .addTo(compositeDisposable)
    }

    fun resetQrCodeToken() {
        qrCodeToken.postValue(Resource.loading())
    }

    /**
     * A 204 response starts the same request again and reassigns the disposable field. Polling
     * continues until a 200 or another code arrives, or until an error.
     */
    fun requestTokenSuccessCallback(remoteTokenId: String) {
        tokenSuccessCallbackDisposable = repository
            .getTokenSuccessCallback(remoteTokenId)
            .subscribeOn(Schedulers.io())
            .subscribe { response: Response<RemoteDevice>?, throwable: Throwable? ->
                response?.apply {
                    if (this.code() == 200) {
                        tokenSuccessCallback.postValue(true)
                        // After a successful pairing the device list is reloaded, so the new
                        // device appears.
                        loadDevices()
                    }
                    else if(this.code() == 204){
                        // No result yet, request again
                        requestTokenSuccessCallback(remoteTokenId)
                    }
                    else {
                        tokenSuccessCallback.postValue(false)
                    }
                }

                throwable?.apply { tokenSuccessCallback.postValue(false) }
            }
            .addTo(compositeDisposable)
    }

    fun updateQrCodeExpire() {
        // Runs only while qrCodeToken holds token data.
        qrCodeToken.value?.data?.apply {

            val currentMillis = Date().time
            // Example: with the expiry 30,500 ms ahead, diff is 30500 and 30 is posted. Once diff
            // drops to 1 ms or less, 1 is posted and a new token is requested.
            val diff = expireDate.time - currentMillis
            if (diff > 1) {
                qrCodeTokenExpire.postValue((diff / 1000))
            } else {
                qrCodeTokenExpire.postValue(1)
                generateQrCode()
            }
        }
    }


    /**
     * A device with no serial is ignored, and no request is sent.
     */
    fun deleteDevice(device: RemoteDevice) {
        device.serial?.apply {
            repository.deleteDevice(this)
                .subscribeOn(Schedulers.io())
                .subscribe { response, throwable ->
                    response?.apply {
                        Log.e(
                            TAG, "Deleting Device ${device.name}, serial = ${device.serial} ${
                                if (this.isSuccessful) {
                                    "succeeded"
                                } else {
                                    "failed"
                                }
                            }"
                        )

                        if (!isSuccessful) {
                            Log.e(TAG, "errorBody = ${errorBody()?.string()}, errorCode =  ${code()}")
                            // Both the failing and the succeeding branch reload the list, so the
                            // screen shows the server's actual state.
                            loadDevices()
                        } else {
                            loadDevices()
                        }
                    }
                    throwable?.apply { Log.e(TAG, "${localizedMessage}") }
                }
                .addTo(compositeDisposable)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes every subscription added so far, including the token polls. Cancelling
        // the timer stops further expiry ticks.
        compositeDisposable.clear()
        timer.cancel()
    }



}
