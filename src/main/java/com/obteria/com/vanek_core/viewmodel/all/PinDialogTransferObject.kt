/*
 * Carries a PIN dialog event; the view model's init reads requestedContent from it.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.streaming.StreamingContentType

data class PinDialogTransferObject(
    val requestedContent: StreamingContentType?,
    val proofedContent: StreamingContentType?,
    val type: ParentalControlManager.PinDialogType?)
