/*
 * Carries a provider's display and feature settings as read from JSON by Jackson. Most flags
 * default to false and several nested settings default to fresh instances when their keys are
 * absent.
 */
package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Extra JSON keys are skipped rather than failing, and null fields are still written when the
 * object is serialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProviderParams(
        val logo: String?,
        val background: String?,
        val chromecastAppId: String? = null,
        val tvGuide: TvGuideParams? = null,
        val mobileLaunchScreenLogo: String?,
        val lcnCustomOrder: Boolean = false,
        val drmServer: String? = null,
        val detailScreen: DetailScreenParams? = null,
        val mobileConnect: MobileConnect? = null,
        val startScreen: StartScreen? = null,
        val common: Common? = null,
        val panel: Panel? = null,
        val screen: Screen? = null,
        val widgetSettings: WidgetSettings = WidgetSettings(),
        val useMenuBarV2: Boolean = false,
        val supportsOpenChannel: Boolean = false,
        val radio: Radio = Radio(),
        val coverflow: Coverflow = Coverflow(),
        val selectNearestMenuItem: Boolean = false,
        val hasMessaging: Boolean = false,
        val supportsChannelSortingReset: Boolean? = null,
    val sdFallback: String? = null,
    val sdFallbackActive: Boolean? = null,
    val showEmissionRightIcons: Boolean = true
) {

    /**
     * Computed once, when the object is built, from sdFallback; since it is a var, it can later be
     * changed without sdFallback changing.
     */
    var sdFallbackValue: SDFallbackValue? = when {
        // Matching is exact and case-sensitive: "yes" gives YES, "ask" gives ASK, and "Yes", "no"
        // or null give null.
        sdFallback == "yes" -> SDFallbackValue.YES
        sdFallback == "ask" -> SDFallbackValue.ASK
        else -> null
    }
}
