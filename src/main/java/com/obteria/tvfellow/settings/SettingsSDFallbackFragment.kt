package com.obteria.tvfellow.settings

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The SD fallback: yes or ask.
 */
class SettingsSDFallbackFragment : BaseFragment()
