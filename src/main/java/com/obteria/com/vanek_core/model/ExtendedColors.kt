/*
 * Turns colour strings into Android colour ints and groups the provider's per-screen colour sets
 * into one object that Jackson can map. Both parsers rewrite a "0x" prefix, or a bare hex value,
 * into the "#" form that Color.parseColor reads. The strict one throws on bad input, and the
 * lenient one logs the error and returns null. Each screen set in ExtendedColors defaults to a
 * fresh instance, so a missing section still has colours.
 */
package com.obteria.com.vanek_core.model

import android.graphics.Color
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import kotlin.text.contains
import kotlin.text.replace
import timber.log.Timber

/**
 * The match and the replace ignore case, so "0XFF323232" and "FF323232" both become "#FF323232".
 * The replace acts on every "0x" in the string, not only on the prefix.
 */
fun String.parseToColor(): Int {
    // This check is needed because "#" alone would make Color.parseColor throw
    // IllegalArgumentException. Here 0 is fully transparent.
    if (isEmpty()) return 0
    val newColorString = if (contains("0x", true))
        this.replace("0x", "#", true)
    else "#$this"
    return Color.parseColor(newColorString)
}

/**
 * There is no empty-string check here, so "" becomes "#", fails to parse, and gives null.
 */
internal fun String.tryParseToColor(): Int? {
    val newColorString = if (contains("0x", true))
        this.replace("0x", "#", true)
    else "#$this"
    // runCatching is inline, so this return leaves tryParseToColor at once on success. A failure
    // falls through to the logging and then to null.
    kotlin.runCatching {
        return Color.parseColor(newColorString)
    }.onFailure {
        Timber.e("Caught an Error: $it")
    }
    return null
}

/**
 * Same parsing as String.parseToColor, for the colour classes that pass the string as an argument.
 * The JVM name differs because both would otherwise compile to parseToColor(String).
 */
@JvmName("parseColorString")
fun parseToColor(color: String): Int = color.parseToColor()

/**
 * Colour sets of the provider's screens (GET provider/colors/extended). Unknown keys are ignored
 * and a missing set keeps the defaults of its class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ExtendedColors(
    val channelInfoBox: ChannelInfoBoxColors = ChannelInfoBoxColors(),
    val channelList: ChannelListColors = ChannelListColors(),
    val channelListV2: ChannelListColorsV2 = ChannelListColorsV2(),
    val channelSorting: ChannelSortingColors = ChannelSortingColors(),
    val channelSortingV2: ChannelSortingColorsV2 = ChannelSortingColorsV2(),
    val commonSettingsV2: CommonSettingsColorsV2 = CommonSettingsColorsV2(),
    val contextMenu: ContextMenuColors = ContextMenuColors(),
    val contextMenuFirstScreenApps: ContextMenuFirstScreenApps = ContextMenuFirstScreenApps(),
    val coverFlowCover: CoverFlowCoverColors = CoverFlowCoverColors(),
    val defaultScreenHeader: DefaultScreenHeaderColors = DefaultScreenHeaderColors(),
    val messageBoxV2: MessageBoxColorsV2 = MessageBoxColorsV2(),
    val messageInbox: MessageInboxColors = MessageInboxColors(),
    val messageView: MessageViewColors = MessageViewColors(),
    val mobileConnectV2: MobileConnectColorsV2 = MobileConnectColorsV2(),
    val parentalControlSettings: ParentalControlSettings = ParentalControlSettings(),
    val parentalControlSettingsV2: ParentalControlSettingsV2 = ParentalControlSettingsV2(),
    val programList: ProgramListColors = ProgramListColors(),
    val radioScreen: RadioScreenColors = RadioScreenColors(),
    val radioScreenV2: RadioScreenColorsV2 = RadioScreenColorsV2(),
    val recordingCoverFlow: RecordingCoverFlowColors = RecordingCoverFlowColors(),
    val replayActivation: ReplayActivationColors = ReplayActivationColors(),
    val searchV2: SearchColorsV2 = SearchColorsV2(),
    val securitySettingsV2: SecuritySettingsV2Colors = SecuritySettingsV2Colors()
)
