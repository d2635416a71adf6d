/*
 * Holds a search screen's color settings as strings and turns each one into a ready-to-use value
 * with parseToColor, once, when the object is built. Jackson fills the private string parameters.
 * The public underscore-prefixed properties carry the parsed results, so callers read only those.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped instead of failing the read. Serialization is told to write
 * properties even when they are null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class SearchColorsV2 (
    private val keyboardBackColor:String = "0x00FFFFFF",
    private val keyboardForeColor:String = "0xFFFFFFFF",
    private val keyboardCursorBackColor:String = "0xFF009FE3",
    private val keyboardKeyBackColor:String = "0xCC282828",

    private val searchBarBackColor:String = "0xCC282828",
    private val searchBarCursorColor:String = "0x7FFFFFFF",
    private val searchBarForeColor:String = "0xFFFFFFFF",
    private val searchBarPlaceHolderColor:String = "0xFFFFFFFF",
    private val searchBarSelectedBackColor:String = "0xFF009FE3",

    private val noDataForeColor:String = "0xFFFFFFFF",
    private val historyItemForeColor:String = "0xFFFFFFFF",
    private val historySeparatorLineColor:String = "0x7FFFFFFF",
    private val historyItemSelectedBackColor:String = "0xFF009FE3",
    private val backgroundOverlayColor:String = "0x99000000",
    private val historyBackgroundOverlayColor:String? = null,
    private val selectorColor:String = "0xFF009FE3",
    private val overlayColor:String = "0x99000000",
    private val blendingColor:String = "0xFF000000",
    private val textForeColor:String = "0xFFFFFFFF",

    private val scrollbarTextColor:String = "0xFFFFFFFF",
    private val scrollbarForeColor:String = "0xB2009FE3",
    private val scrollbarBackColor:String = "0xB2282828"
) {
	/**
	 * These properties are computed in the class body, so they are not part of the data class's
	 * equals, hashCode, toString or component functions. A copy call runs every parse again from
	 * the strings.
	 */
	val _keyboardBackColor = keyboardBackColor.parseToColor()
	val _keyboardForeColor = keyboardForeColor.parseToColor()
	val _keyboardCursorBackColor = keyboardCursorBackColor.parseToColor()
	val _keyboardKeyBackColor = keyboardKeyBackColor.parseToColor()

	val _searchBarBackColor = searchBarBackColor.parseToColor()
	val _searchBarCursorColor = searchBarCursorColor.parseToColor()
	val _searchBarForeColor = searchBarForeColor.parseToColor()
	val _searchBarPlaceHolderColor = searchBarPlaceHolderColor.parseToColor()
	val _searchBarSelectedBackColor = searchBarSelectedBackColor.parseToColor()

	val _noDataForeColor = noDataForeColor.parseToColor()
	val _historyItemForeColor = historyItemForeColor.parseToColor()
	val _historySeparatorLineColor = historySeparatorLineColor.parseToColor()
	val _historyItemSelectedBackColor = historyItemSelectedBackColor.parseToColor()
	/**
	 * The history fallback below parses the same backgroundOverlayColor string a second time
	 * instead of reusing this value.
	 */
	val _backgroundOverlayColor = backgroundOverlayColor.parseToColor()
	// Falls back to the general background overlay when no history overlay is set
	val _historyBackgroundOverlayColor = if (historyBackgroundOverlayColor != null) historyBackgroundOverlayColor.parseToColor() else backgroundOverlayColor.parseToColor()
	val _selectorColor = selectorColor.parseToColor()
	val _overlayColor = overlayColor.parseToColor()
	val _blendingColor = blendingColor.parseToColor()
	val _textForeColor = textForeColor.parseToColor()

	/**
	 * If parseToColor throws on any string, the exception leaves the constructor, so one bad entry
	 * stops the whole object from being built.
	 */
	val _scrollbarTextColor = scrollbarTextColor.parseToColor()
	val _scrollbarForeColor = scrollbarForeColor.parseToColor()
	val _scrollbarBackColor = scrollbarBackColor.parseToColor()
}
