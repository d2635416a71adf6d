package com.obteria.tvfellow.movie

import com.obteria.tvfellow.utils.BaseFragment

/**
 * The movie genres and subsets.
 */
class MovieOverviewFragment : BaseFragment()
