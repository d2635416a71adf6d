/*
 * Describes a message box: optional title and texts, buttons laid out horizontally or vertically,
 * an optional check box and a callback for closing. The model holds no logic of its own, so
 * whatever shows the box decides what the flags and callbacks do.
 */
package com.obteria.com.vanek_core.model

class MessageBoxModel(
    val title: String?,
    val message: String?,
    val orientation: Orientation = Orientation.HORIZONTAL,
    val buttons: List<ActionData>,
    val useAlertDialog: Boolean = false,
    val message2: String? = null,
    val checkBoxOption: CheckBoxOption? = null,
    val closeAction : () -> Unit = {}
) {
    companion object {
        enum class Orientation { HORIZONTAL, VERTICAL }
    }

    // Each button pairs a label with an optional action; with a null action the button still has
    // its text and flags.
    class ActionData(
        val action: (() -> Any?)?,
        val text: String,
        val closeAfterExecution: Boolean = true,
        val executeOnClose: Boolean = false,
        val buttonCharacteristic: ButtonCharacteristic = ButtonCharacteristic.NEUTRAL
    ) {
        companion object {
            enum class ButtonCharacteristic { POSITIV, NEGATIV, NEUTRAL }
        }
    }

    // Being a data class, two options with equal fields compare equal, with lambdas compared by
    // reference.
    data class CheckBoxOption(
        val data: (() -> Any?)?,
        val text: String,
        val isCheckedPerDefault: Boolean = false,
        val activateActionString: String? = null
    )
}
