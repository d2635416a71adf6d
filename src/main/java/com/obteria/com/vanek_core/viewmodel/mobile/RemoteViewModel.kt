package com.obteria.com.vanek_core.viewmodel.mobile

import android.view.KeyEvent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.mediarouter.media.MediaRouter

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import timber.log.Timber

/**
 * The output device (this phone, a set-top box or a Chromecast), the device list and the remote
 * keys of a set-top box. One instance for the whole app (MobileViewModelFactory).
 */
class RemoteViewModel(
    private val remoteRepository: RemoteRepository,
    private val streamingManager: StreamingManager
) : ViewModel() {

    enum class KEYMAP(val keyCode: Int) {
        VolumeUp(KeyEvent.KEYCODE_VOLUME_UP),
        VolumeDown(KeyEvent.KEYCODE_VOLUME_DOWN),
        // the keys of the app's remote control and of its device menu
        Mute(KeyEvent.KEYCODE_VOLUME_MUTE),
        Power(KeyEvent.KEYCODE_POWER),
        Digit0(KeyEvent.KEYCODE_0), Digit1(KeyEvent.KEYCODE_1), Digit2(KeyEvent.KEYCODE_2),
        Digit3(KeyEvent.KEYCODE_3), Digit4(KeyEvent.KEYCODE_4), Digit5(KeyEvent.KEYCODE_5),
        Digit6(KeyEvent.KEYCODE_6), Digit7(KeyEvent.KEYCODE_7), Digit8(KeyEvent.KEYCODE_8),
        Digit9(KeyEvent.KEYCODE_9),
        ChannelUp(KeyEvent.KEYCODE_CHANNEL_UP),
        ChannelDown(KeyEvent.KEYCODE_CHANNEL_DOWN),
        Rewind(KeyEvent.KEYCODE_MEDIA_REWIND),
        PlayPause(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE),
        FastForward(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
        Stop(KeyEvent.KEYCODE_MEDIA_STOP),
        Up(KeyEvent.KEYCODE_DPAD_UP),
        Down(KeyEvent.KEYCODE_DPAD_DOWN),
        Left(KeyEvent.KEYCODE_DPAD_LEFT),
        Right(KeyEvent.KEYCODE_DPAD_RIGHT),
        Ok(KeyEvent.KEYCODE_DPAD_CENTER),
        Back(KeyEvent.KEYCODE_BACK)
    }

    val connectedDevice: BehaviorSubject<RemoteDevice> = BehaviorSubject.create()
    val remoteControlDevice: Subject<RemoteDevice> = BehaviorSubject.create()

    private val _currentUiCommand = MutableLiveData<RemoteRepository.UiCommand?>()
    val currentUiCommand: LiveData<RemoteRepository.UiCommand?> = _currentUiCommand

    private val _devices = MutableLiveData<Resource<List<RemoteDevice>>>()
    val devices: LiveData<Resource<List<RemoteDevice>>> = _devices

    // Delivered once, so a devices list shown again does not repeat the last switch.
    private val _oldAndNewDeviceLiveData = SingleLiveEvent<Pair<RemoteDevice?, RemoteDevice?>>()
    val oldAndNewDeviceLiveData: LiveData<Pair<RemoteDevice?, RemoteDevice?>> = _oldAndNewDeviceLiveData

    // The contract's devices from the server, and the Chromecasts found on the network by route id.
    private var contractDevices: List<RemoteDevice> = emptyList()
    private val chromecastDevices = linkedMapOf<String, RemoteDevice>()

    private val compositeDisposable = CompositeDisposable()

    init {
        var oldDevice: RemoteDevice? = null
        connectedDevice.subscribe {
            _oldAndNewDeviceLiveData.postValue(Pair(oldDevice, it))
            oldDevice = it
        }.addTo(compositeDisposable)
    }

    fun showDevicesFragment() = _currentUiCommand.postValue(RemoteRepository.UiCommand.ShowDevicesFragment)

    // Once handled, the command is not shown again when the activity observes anew.
    fun resetShowDevFragmentInjector() = _currentUiCommand.postValue(null)

    fun loadDevices() {
        _devices.postValue(Resource.loading())
        remoteRepository.getRemoteDevices()
            .subscribeOn(Schedulers.io())
            .subscribe({
                contractDevices = it
                postDevices()
            }, { _devices.postValue(Resource.error(it)) })
            .addTo(compositeDisposable)
    }

    @Synchronized
    fun updateChromecastDevices(name: String, id: String, route: MediaRouter.RouteInfo) {
        chromecastDevices[id] = RemoteDevice(id, name, RemoteDevice.DeviceType.Chromecast.type, route = route)
        postDevices()
    }

    @Synchronized
    private fun postDevices() = _devices.postValue(Resource.success(contractDevices + chromecastDevices.values))

    /**
     * Sends the key to a set-top box: the connected device, or the one the remote control or a
     * device menu names.
     */
    fun sendKey(key: KEYMAP, device: RemoteDevice? = connectedDevice.value) {
        val serial = device?.serial ?: return
        remoteRepository.sendKey(key.keyCode, serial)
            .subscribeOn(Schedulers.io())
            .subscribe({ Timber.d("sendKey ${key.name}: ${it.code()}") }, Timber::e)
            .addTo(compositeDisposable)
    }

    /**
     * Disconnects a set-top box or Chromecast: this phone plays again.
     */
    fun clearConnections() = connectCurrentDevice()

    fun setCurrentDeviceAsConnectedDeviceAfterError() = connectCurrentDevice()

    // This phone is the contract device flagged currentDevice; the list is loaded when not yet.
    private fun connectCurrentDevice() {
        (if (contractDevices.isEmpty()) remoteRepository.getRemoteDevices().doOnSuccess { contractDevices = it } else Single.just(contractDevices))
            .subscribeOn(Schedulers.io())
            .subscribe({ list -> list.firstOrNull { it.currentDevice == true }?.let { connectedDevice.onNext(it) } }, Timber::e)
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
