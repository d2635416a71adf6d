package com.obteria.tvfellow.utils

import android.view.View

/**
 * What the status overlay of a screen calls back: its Retry button.
 */
interface BaseInterface {
    fun onTryAgainClicked(view: View)
}
