/*
 * Holds three fixed Compose text styles for the mobile UI, all in the light Lato font at 28, 22
 * and 17 sp. The styles are built once in the companion object and exposed through read-only
 * getters.
 */
package com.obteria.tvfellow.ui_extension

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.obteria.tvfellow.R

class MobileCustomTypography {

    companion object {

        private val Title1 = TextStyle(
            fontFamily = FontFamily(Font(R.font.lato_light)),
            fontSize = 28.sp,
        )

        private val Title2 = TextStyle(
            fontFamily = FontFamily(Font(R.font.lato_light)),
            fontSize = 22.sp,
        )

        private val Body = TextStyle(
            fontFamily = FontFamily(Font(R.font.lato_light)),
            fontSize = 17.sp
        )

        /**
         * Each getter returns the same TextStyle instance on every call rather than building a new
         * one.
         */
        val title1 : TextStyle get() {
            return Title1
        }

        val title2 : TextStyle get() {
            return Title2
        }

        val body : TextStyle get() {
            return Body
        }

    }
}
