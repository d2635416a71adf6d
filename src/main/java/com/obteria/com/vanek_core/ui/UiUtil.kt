package com.obteria.com.vanek_core.ui

import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter

/**
 * Binding adapters of the player controls. Seek values are fractions of the content (0..1); on
 * the SeekBar they count in millionths, the unit PlayerViewModel.onProgressChanged reads back.
 */
object UiUtil {
    private const val SEEKBAR_SCALE = 1_000_000

    /**
     * Sets the bar's length to max whole contents.
     */
    @BindingAdapter("app:maxToSeekbar")
    @JvmStatic
    fun setMaxToSeekbar(seekBar: SeekBar, max: Int) {
        seekBar.max = max * SEEKBAR_SCALE
    }

    /**
     * The bar ends at the furthest reachable fraction, where the live marker stands, so set this
     * before the progress: a SeekBar clamps progress to its max.
     */
    @BindingAdapter("app:maxSeekProgress")
    @JvmStatic
    fun setMaxSeekProgress(seekBar: SeekBar, maxSeekProgress: Float) {
        seekBar.max = (maxSeekProgress * SEEKBAR_SCALE).toInt()
    }

    @BindingAdapter("app:seekProgress")
    @JvmStatic
    fun setSeekProgress(seekBar: SeekBar, seekProgress: Float) {
        seekBar.progress = (seekProgress * SEEKBAR_SCALE).toInt()
    }

    /**
     * Moves a view inside its ConstraintLayout parent, 0 at the start and 1 at the end. Views in
     * other parents are left alone.
     */
    @BindingAdapter("app:constraintHorizontalBias")
    @JvmStatic
    fun setConstraintHorizontalBias(view: View, bias: Float) {
        (view.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.horizontalBias = bias
            view.layoutParams = it
        }
    }
}
