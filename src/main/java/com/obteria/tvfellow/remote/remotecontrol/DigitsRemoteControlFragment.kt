package com.obteria.tvfellow.remote.remotecontrol

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The remote control's digit keys.
 */
class DigitsRemoteControlFragment : BaseFragment()
