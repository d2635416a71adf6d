package com.obteria.com.vanek_core.model

/**
 * Commands pushed through UIManager.uiCommandSubject to the screen that shows them.
 */
interface UiCommandReceiver {

    companion object {
        sealed class Command {
            /**
             * Opens the option panel over the running stream; viewId tells the receiver which
             * view asked for it.
             */
            data class ShowOptionPanelInStream(val viewId: Int) : Command()
        }
    }
}
