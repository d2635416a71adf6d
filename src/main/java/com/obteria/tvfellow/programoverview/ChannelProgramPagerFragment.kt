package com.obteria.tvfellow.programoverview

import com.obteria.tvfellow.utils.BaseFragment

/**
 * One channel's programmes, day by day.
 */
class ChannelProgramPagerFragment : BaseFragment()
