/*
 * Maps the widget colour keys from JSON onto private fields that start with default strings. Each
 * string becomes a colour int on request through ExtendedColorsKt.parseToColor. Jackson reaches
 * the fields directly through @JsonProperty, and since the class has no setters, only
 * deserialization replaces a value.
 */
package com.obteria.com.vanek_core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Colours of the start screen widgets as "0xAARRGGBB" strings. Written in Java so that Kotlin can
 * read each colour both as get_x() and as the property _x. Each getter parses on every call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
public class WidgetColors {
    @JsonProperty private String backColor = "0x99000000";
    @JsonProperty private String headerForeColor = "0xFFFFFFFF";
    @JsonProperty private String footerForeColor = "0xFFFFFFFF";
    @JsonProperty private String footerBackColor = "0xBF000000";
    @JsonProperty private String contentForeColor = "0xFFE6E6E6";
    @JsonProperty private String noDataForeColor = "0xFFE1E1E1";
    @JsonProperty private String progressbarBackColor = "0xFF808080";
    @JsonProperty private String progressbarProgressBackColor = "0xFF009FE3";
    @JsonProperty private String pvrSpacePieChartScheduledColor = "0xFFE1E1E1";

    /**
     * Returns a plain int, so unlike the getters of ProviderColors it has no null result to signal
     * a bad value.
     */
    public int get_backColor() {
        return ExtendedColorsKt.parseToColor(backColor);
    }

    public int get_headerForeColor() {
        return ExtendedColorsKt.parseToColor(headerForeColor);
    }

    public int get_footerForeColor() {
        return ExtendedColorsKt.parseToColor(footerForeColor);
    }

    public int get_footerBackColor() {
        return ExtendedColorsKt.parseToColor(footerBackColor);
    }

    public int get_contentForeColor() {
        return ExtendedColorsKt.parseToColor(contentForeColor);
    }

    public int get_noDataForeColor() {
        return ExtendedColorsKt.parseToColor(noDataForeColor);
    }

    public int get_progressbarBackColor() {
        return ExtendedColorsKt.parseToColor(progressbarBackColor);
    }

    public int get_progressbarProgressBackColor() {
        return ExtendedColorsKt.parseToColor(progressbarProgressBackColor);
    }

    public int get_pvrSpacePieChartScheduledColor() {
        return ExtendedColorsKt.parseToColor(pvrSpacePieChartScheduledColor);
    }
}
