package com.obteria.tvfellow.epgmatrix

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The TV guide tab: channels by time (issue: TV guide).
 */
class EpgMatrixFragment : BaseFragment()
