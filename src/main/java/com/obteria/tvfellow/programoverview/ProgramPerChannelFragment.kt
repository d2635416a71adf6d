package com.obteria.tvfellow.programoverview

import com.obteria.tvfellow.utils.BaseFragment

/**
 * One day of a channel's programmes.
 */
class ProgramPerChannelFragment : BaseFragment()
