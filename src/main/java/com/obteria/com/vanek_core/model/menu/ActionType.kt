package com.obteria.com.vanek_core.model.menu

/**
 * What a menu item or widget does when chosen; value is the number the provider sends.
 */
enum class ActionType(val value: Int) {
    StartTV(0),
    OpenEpgDetails(1),
    OpenMobile(2),
    OpenGeneralSettings(3),
    OpenLicenses(4),
    OpenTvChannelSorting(5),
    OpenRadioChannelSorting(6),
    OpenSearch(7),
    OpenRadio(8),
    OpenTvGuide(9),
    OpenRecordings(10),
    OpenSeriesRecordings(11),
    OpenScheduledRecordings(12),
    OpenParentalControlSetting(13),
    OpenSecuriySettings(14),
    OpenMenu(15),
    OpenMessageInbox(16),
    Logout(17),
    OpenPowersafemodeSettings(18),
    NotSet(19),
    OpenChannel(20),
    OpenActivationSettings(21),
    Finish(22);

    companion object {
        /**
         * Null for a number no action has.
         */
        fun from(value: Int): ActionType? = values().find { it.value == value }
    }
}
