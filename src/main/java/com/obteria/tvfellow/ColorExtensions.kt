package com.obteria.tvfellow

import androidx.core.graphics.ColorUtils

/**
 * A colour is light when its luminance is above one half, so dark text reads on it.
 */
fun Int.isLight(): Boolean = ColorUtils.calculateLuminance(this) > 0.5
