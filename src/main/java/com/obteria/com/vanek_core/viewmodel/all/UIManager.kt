package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.UiCommandReceiver
import io.reactivex.subjects.PublishSubject

/**
 * The app-wide bus for what the UI shows: message boxes, PIN dialogs and UI commands.
 */
class UIManager {
    val messageBoxSubject: PublishSubject<MessageBoxModel> = PublishSubject.create()
    val pinDialog: PublishSubject<PinDialogTransferObject> = PublishSubject.create()
    val uiCommandSubject: PublishSubject<UiCommandReceiver.Companion.Command> = PublishSubject.create()
}
