package com.obteria.tvfellow.remote.remotecontrol

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The remote control's swipe pad.
 */
class SwipeRemoteControlFragment : BaseFragment()
