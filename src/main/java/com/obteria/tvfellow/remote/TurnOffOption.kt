package com.obteria.tvfellow.remote

import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel

/**
 * The "Turn off" option of a set-top box's menu: sends the box its power key.
 */
class TurnOffOption(
    private val device: RemoteDevice,
    private val fragment: RemoteDevicesFragment
) : () -> Unit {

    override fun invoke() {
        ViewModelProvider(fragment.requireActivity(), fragment.viewModelFactory)
            .get(RemoteViewModel::class.java)
            .sendKey(RemoteViewModel.KEYMAP.Power, device)
    }
}
