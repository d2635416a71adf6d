/*
 * Holds one app-wide set of provider colors and hands them out as ARGB ints. init fills the set
 * from colors saved by PrefManager or from the app's color resources. It also keeps the Context,
 * so a getter that finds the set missing can call init again. Every getter goes through
 * convertAlpha, which returns black while no set is loaded and can force full opacity. Call init,
 * or check isInitialized, before drawing so the first colors read are not black.
 */
package com.obteria.tvfellow

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.utils.PrefManager

class ColorManager {
    companion object {
        /**
         * Resource id of the accent color, not the color value itself.
         */
        val colorAccentId = R.color.colorAccent
        /**
         * Null until init runs; isInitialized and convertAlpha both test it.
         */
        private var providerColors: ProviderColors? = null
        private var context: Context? = null

        fun isInitialized() = providerColors != null

        /**
         * forceInit reads the saved colors even when PrefManager does not flag them as
         * initialised. Without it, resource colors are used until that flag is set.
         */
        fun init(context: Context, forceInit: Boolean = false) {
            this.context = context
            if (PrefManager.getInstance(context).isProviderColorInitialised || forceInit)
                providerColors = PrefManager.getInstance(context).providerColors
            else
                providerColors = getProviderColorsFromResource(context)
        }

        /**
         * Passing true drops any transparency from the stored color; the default returns it
         * unchanged.
         */
        fun primary(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_primary(), withoutAlpha)

        fun primaryText(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_primaryText(), withoutAlpha)

        fun accent(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_accent(), withoutAlpha)

        fun accentText(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_accentText(), withoutAlpha)

        fun windowBackground(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_windowBackground(), withoutAlpha)

        fun windowBackgroundText(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_windowBackgroundText(),
                withoutAlpha)

        fun cellBackground(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_cellBackground(), withoutAlpha)

        fun cellBackgroundText(withoutAlpha: Boolean = false) = convertAlpha(providerColors?.get_cellBackgroundText(),
                withoutAlpha)

        /**
         * Recording and selection colors are always returned fully opaque.
         */
        fun pvrColor() = convertAlpha(providerColors?.get_pvrColor(), true)

        fun pvrColorText() = convertAlpha(providerColors?.get_pvrColorText(), true)

        fun currentSelectionColor() = convertAlpha(providerColors?.get_currentSelection(), true)

        /**
         * Example: 0x80FF0000 with withoutAlpha true becomes 0xFFFF0000. If no colors are loaded,
         * it calls init again with the stored Context and still returns black for this call.
         */
        private fun convertAlpha(color: Int?, withoutAlpha: Boolean): Int {
            return if (providerColors != null && color != null) {
                if (withoutAlpha)
                    ColorUtils.setAlphaComponent(color, 255)
                else color
            } else {
                context?.let { init(it) }
                Color.BLACK
            }
        }

        /**
         * Gives a color string a 0x prefix: "#FF0000" and "FF0000" both become "0xFF0000".
         */
        private fun parseToHexColor(value: String): String {
            return if (value.contains("#"))
                value.replace("#", "0x", true)
            else "0x$value"
        }

        /**
         * Reads each color resource as a string and prefixes it the way parseToHexColor does.
         * These are the fallback colors when nothing saved is used.
         */
        fun getProviderColorsFromResource(context: Context): ProviderColors {
            val colorAccent = parseToHexColor(context.resources.getString(R.color.colorAccent))
            val colorAccentText = parseToHexColor(context.resources.getString(R.color.colorAccentText))
            val colorPrimary = parseToHexColor(context.resources.getString(R.color.colorPrimary))
            val colorPrimaryText = parseToHexColor(context.resources.getString(R.color.colorPrimaryText))
            val windowBackground = parseToHexColor(context.resources.getString(R.color.window_background))
            val windowBackgroundText = parseToHexColor(context.resources.getString(R.color.windowBackgroundText))
            val cellBackground = parseToHexColor(context.resources.getString(R.color.cellBackground))
            val cellBackgroundText = parseToHexColor(context.resources.getString(R.color.cellBackgroundText))
            val recordingColor = parseToHexColor(context.resources.getString(R.color.recordingColor))
            val recordingText = parseToHexColor(context.resources.getString(R.color.recordingText))
            val currentSelection = parseToHexColor(context.resources.getString(R.color.currentSelection))


            return ProviderColors(colorPrimary, colorPrimaryText, colorAccent, colorAccentText, windowBackground,
                    windowBackgroundText, cellBackground, cellBackgroundText, recordingColor, currentSelection, recordingText)

        }
    }
}
