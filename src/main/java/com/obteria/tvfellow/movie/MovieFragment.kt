package com.obteria.tvfellow.movie

import com.obteria.tvfellow.utils.BaseFragment

/**
 * A genre's or subset's movies.
 */
class MovieFragment : BaseFragment()
