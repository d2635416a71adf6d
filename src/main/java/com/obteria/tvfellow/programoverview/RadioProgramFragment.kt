package com.obteria.tvfellow.programoverview

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The radio stations with their current programme.
 */
class RadioProgramFragment : BaseFragment()
