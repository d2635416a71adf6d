/*
 * Single-method callback interface that hands one Genre to whatever implements it.
 */
package com.obteria.tvfellow.adapter

import com.obteria.com.vanek_core.model.movie.Genre

interface OnGenreClickListener {
    fun onGenreClickListener(genre: Genre)
}
