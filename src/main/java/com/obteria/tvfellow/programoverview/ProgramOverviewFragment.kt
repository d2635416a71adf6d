package com.obteria.tvfellow.programoverview

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The channels tab: what is on now, next, at prime time and late.
 */
class ProgramOverviewFragment : BaseFragment()
