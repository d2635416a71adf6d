/*
 * Builds the action and widget type codes that a client reports as handled, from a fixed base set
 * plus two optional action codes chosen by constructor flags. The init block runs after the
 * property initializers, appends the optional codes, and then copies both lists into the public
 * arrays.
 */
package com.obteria.com.vanek_core.model.menu

data class SupportedTypes(
    private val supportsOpenChannel: Boolean = false,
    private val supportsOpenActivationSettings: Boolean = true
){
    /**
     * Base action codes. The init block may append OpenChannel and then OpenActivationSettings at
     * the end, in that order.
     */
    private val actionTypesList = mutableListOf(
        ActionType.StartTV.value,
        ActionType.OpenEpgDetails.value, ActionType.OpenMobile.value, ActionType.OpenGeneralSettings.value, ActionType.OpenLicenses.value, ActionType.OpenTvChannelSorting.value, ActionType.OpenRadioChannelSorting.value,
        ActionType.OpenSearch.value, ActionType.OpenRadio.value, ActionType.OpenTvGuide.value, ActionType.OpenRecordings.value, ActionType.OpenSeriesRecordings.value, ActionType.OpenScheduledRecordings.value,
        ActionType.OpenParentalControlSetting.value, ActionType.OpenSecuriySettings.value, ActionType.OpenMenu.value, ActionType.OpenMessageInbox.value, ActionType.Logout.value,
        ActionType.OpenPowersafemodeSettings.value, ActionType.NotSet.value)
   private val widgetTypesList = mutableListOf(EWidgetType.None.value, EWidgetType.EpgWidget.value, EWidgetType.PictureWidget.value,EWidgetType.PvrSpaceWidget.value,EWidgetType.PvrWidget.value,
       EWidgetType.VodPictureWidget.value, EWidgetType.MessageWidget.value)
    /**
     * Starts empty and is replaced in init. With the default flags it ends as the base codes plus
     * OpenActivationSettings.
     */
    var actionTypes : Array<Int> = mutableListOf<Int>().toTypedArray()
    var widgetTypes : Array<Int> = mutableListOf<Int>().toTypedArray()


    init {
        if(supportsOpenChannel){
            actionTypesList.add(ActionType.OpenChannel.value)
        }
        if(supportsOpenActivationSettings){
            actionTypesList.add(ActionType.OpenActivationSettings.value)
        }
        //inicializacia na value
        actionTypes = actionTypesList.toTypedArray()
        widgetTypes = widgetTypesList.toTypedArray()
    }
}
