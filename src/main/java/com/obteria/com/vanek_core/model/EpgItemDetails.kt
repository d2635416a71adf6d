/*
 * Holds the colours of an EPG item's detail view as Jackson reads them from JSON, and turns each
 * one into an Android colour int when the object is built. The constructor keeps the raw strings
 * private. The public underscore properties hold the parsed ints, so a bad string throws at
 * construction and not later.
 */
package com.obteria.com.vanek_core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Unknown JSON keys are skipped, and any missing key keeps its default ARGB hex string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.ALWAYS)
data class EpgItemDetails(
    private val backColor: String = "0xEFE6E6E6",

    private val metadataBackColor: String = "0xEFFFFFFF",

    private val epgNameForeColor: String = "0xFF323232",

    private val epgCategoryAndGenreForeColor: String = "0xFF323232",

    private val epgTimeForeColor: String = "0xFF323232",

    private val epgSubnameForeColor: String = "0xFF323232",

    private val epgSeriesInfoForeColor: String = "0xFF323232",

    private val epgParentalInfoForeColor: String = "0xFF323232",

    private val epgDescriptionForeColor: String = "0xFF323232"
){
    /**
     * For example, the default "0xEFE6E6E6" becomes "#EFE6E6E6", an int with alpha EF. An empty
     * string gives 0 instead of throwing.
     */
    val _backColor = backColor.parseToColor()
    val _metadataBackColor = metadataBackColor.parseToColor()
    val _epgNameForeColor = epgNameForeColor.parseToColor()
    val _epgCategoryAndGenreForeColor = epgCategoryAndGenreForeColor.parseToColor()
    val _epgTimeForeColor = epgTimeForeColor.parseToColor()
    val _epgSubnameForeColor = epgSubnameForeColor.parseToColor()
    val _epgSeriesInfoForeColor = epgSeriesInfoForeColor.parseToColor()
    val _epgParentalInfoForeColor = epgParentalInfoForeColor.parseToColor()
    val _epgDescriptionForeColor = epgDescriptionForeColor.parseToColor()
}
