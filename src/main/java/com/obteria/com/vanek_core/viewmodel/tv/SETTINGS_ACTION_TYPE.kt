/*
 * Names settings actions, with NONE meaning that no action is chosen.
 */
package com.obteria.com.vanek_core.viewmodel.tv

enum class SETTINGS_ACTION_TYPE {
    NONE,
    SET_PREFIX_OFFSET,
    SET_POSTFIX_OFFSET,
    CHANGE_PIN,
    CHANGE_PARENTAL_CONTROL_PIN,
    CHANGE_ADULT_PIN,
    ACTIVATE_REPLAY,
    DEACTIVATE_REPLAY,
    SET_POWERSAFEMODE,
    SET_SDFALLBACK


}
