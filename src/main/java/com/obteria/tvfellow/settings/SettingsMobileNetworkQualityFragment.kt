package com.obteria.tvfellow.settings

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The streaming quality on mobile networks.
 */
class SettingsMobileNetworkQualityFragment : BaseFragment()
