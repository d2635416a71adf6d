/*
 * Defines a fixed set of Compose text styles built from two font resources, a light and a medium
 * weight, at sizes from 12 to 30 sp. The styles sit in a companion object, so callers read them as
 * CustomTypography.bodyMedium without making an instance, and each style is built once, when the
 * companion is first used.
 */
package com.obteria.com.vanek_core.utils

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

import com.obteria.com.vanek_core.R

class CustomTypography {
    companion object {
        val headline = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 30.sp
        )
        val headingLarge = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 24.sp
        )
        /**
         * This is one of only two styles on the medium font, the other being subheadingSmall, so
         * it stands apart from light styles of the same size, such as bodyMedium at 15 sp.
         */
        val headingSmall = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_medium)),
            fontSize = 15.sp
        )
        val subheadingLarge = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 21.sp
        )
        val subheadingMedium = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 18.sp
        )
        val subheadingSmall = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_medium)),
            fontSize = 12.sp
        )
        /**
         * bodyLarge, listLarge, optionLarge and subheadingMedium hold equal values (light, 18 sp),
         * so changing one of them leaves the others as they are.
         */
        val bodyLarge = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 18.sp
        )
        val bodyMedium = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 15.sp
        )
        val bodySmall = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 12.sp
        )
        val listLarge = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 18.sp
        )
        val listMedium = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 15.sp
        )
        val listSmall = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 12.sp
        )
        val optionLarge = TextStyle(
            fontFamily = FontFamily(Font(R.font.roboto_light)),
            fontSize = 18.sp
        )
    }
}
