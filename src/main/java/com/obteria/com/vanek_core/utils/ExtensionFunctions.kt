package com.obteria.com.vanek_core.utils

import android.content.res.Resources
import android.util.TypedValue

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import java.net.URLEncoder
import java.util.Date

import org.joda.time.DateTime

/**
 * A null receiver gives an empty string, not "null". Spaces are encoded as "+", as in form
 * encoding.
 */
fun String?.encodeUrl(): String {
    return this?.let {
        URLEncoder.encode(it, "UTF-8")
    } ?: ""
}

/**
 * Only the exact lowercase "left" and "right" match. Any other value, including "Left" or "", is
 * centred.
 */
fun String.toTextAlign(): TextAlign {
    return when (this) {
        "left" -> TextAlign.Start
        "right" -> TextAlign.End
        else -> TextAlign.Center
    }
}

/**
 * Converts dp to pixel
 *
 * @receiver dp value
 * @return value in px
 */
val Float.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts pixel to dpp
 *
 * @receiver px value
 * @return value in dpp
 */
val Float.toDp: Float
    get() = this / Resources.getSystem().displayMetrics.density


/**
 * Converts dp to pixel
 *
 * @receiver dp value
 * @return value in px
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts pixel to dpp
 *
 * @receiver px value
 * @return value in dpp
 */
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts pixel to dpp
 *
 * @receiver px value
 * @return value in dpp
 */
fun Int.pxToDp() = Dp(this / Resources.getSystem().displayMetrics.density)

/**
 * Converts pixel to dpp
 *
 * @receiver px value
 * @return value in dpp
 */
fun Float.pxToDp() = Dp(this / Resources.getSystem().displayMetrics.density)

/**
 * Converts dp to pixel
 *
 * @receiver dp value
 * @return value in px
 */
fun Dp.dpToPx(): Float {
    // Uses system display metrics. At density 2.0, 16dp gives 32f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.value,
        Resources.getSystem().displayMetrics
    )
}

/**
 * A null date becomes the current time, not the epoch.
 */
fun Date?.toDateTime(): DateTime {
    return if (this == null) {
        DateTime()
    } else {
        DateTime(this)
    }
}

fun Int.toComposeColor() : Color = Color(this)

/**
 * Only positive values are true. Zero and negatives are false.
 */
fun Int.toBooelan() : Boolean = this > 0
