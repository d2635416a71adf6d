package com.obteria.tvfellow.movie

import com.obteria.tvfellow.utils.BaseFragment

/**
 * A movie's detail with its images and the watchlist.
 */
class MovieDetailFragment : BaseFragment()
