package com.obteria.tvfellow.remote

import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel

/**
 * The "Connect" option of a device's menu: the device becomes the output.
 */
class ConnectOption(
    private val device: RemoteDevice,
    private val fragment: RemoteDevicesFragment
) : () -> Unit {

    override fun invoke() {
        ViewModelProvider(fragment.requireActivity(), fragment.viewModelFactory)
            .get(RemoteViewModel::class.java)
            .connectedDevice.onNext(device)
    }
}
