package com.obteria.tvfellow.remote.remotecontrol

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The remote control of a set-top box.
 */
class RemoteControlFragment : BaseFragment()
