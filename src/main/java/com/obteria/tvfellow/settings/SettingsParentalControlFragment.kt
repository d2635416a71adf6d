package com.obteria.tvfellow.settings

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The FSK level and the PIN changes.
 */
class SettingsParentalControlFragment : BaseFragment()
