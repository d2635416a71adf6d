package com.obteria.tvfellow.settings

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The recorder's pre and post buffer.
 */
class SettingsRecorderFragment : BaseFragment()
