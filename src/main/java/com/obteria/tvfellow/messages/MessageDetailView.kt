/*
 * Displays the message currently selected in a MessagesViewModel as a full-screen page: an
 * image-topped scaffold wraps a column with the received date, the title, the body text and an OK
 * button. Both composables read currentSelectedMessage on their own, and each renders nothing when
 * it is null. The OK button confirms an unconfirmed message through the view model and then calls
 * the close callback. The scaffold's navigation icon calls the same callback without confirming.
 */
package com.obteria.tvfellow.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.utils.toDateTime
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.TopImageViewScaffold
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.tvfellow.utils.ImageCache

@Composable
fun MessagesDetailView(messagesViewModel: MessagesViewModel, closeCallback : () -> Unit){

    val coroutineScope = rememberCoroutineScope()
    // A null selection returns before the scaffold is emitted, so this call draws nothing at all,
    // not even the top bar.
    val message = messagesViewModel.currentSelectedMessage.value ?: return

    // onNavIconClicked goes straight to closeCallback, so leaving this way never marks the message
    // as confirmed.
    TopImageViewScaffold(
        stringResource(id= R.string.menu_messaging),
        true,
        message.backgroundImage,
        ImageCache.LOCAL,
        Modifier.fillMaxSize(),
        onNavIconClicked = { closeCallback() }
    ) {

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ColorManager.windowBackground(true).toComposeColor()
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The inner view reads the selected message again instead of taking this one as a
            // parameter, so it can also be used without the scaffold.
            MessageDetailView(messagesViewModel, closeCallback = closeCallback)
        }
    }
}

@Composable
fun MessageDetailView(messagesViewModel: MessagesViewModel, closeCallback : () -> Unit) {

    // This is the same null guard as in the wrapper. It is needed here because this composable can
    // be called directly.
    val message = messagesViewModel.currentSelectedMessage.value ?: return

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The received-on label and the formatted visibleFrom are joined with one space. The date
        // is written as two-digit day, month and year separated by dots.
        val visibleFromDate = "${stringResource(id= R.string.messaging_message_received_on)} ${message.visibleFrom.toDateTime().toString("dd.MM.yy")}"
        Text(
            text = visibleFromDate,
            color = ColorManager.windowBackgroundText().toComposeColor(),
            style = MobileCustomTypography.body
        )

        // A null title or text becomes an empty Text, so the dividers and button keep their
        // positions.
        Text(
            text = message.title ?: "",
            color = ColorManager.windowBackgroundText().toComposeColor(),
            style = MobileCustomTypography.title2
        )

        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = ColorManager.windowBackgroundText().toComposeColor(),
            thickness = 1.dp
        )

        Text(
            text = message.text ?: "",
            color = ColorManager.windowBackgroundText().toComposeColor(),
            style = MobileCustomTypography.body
        )

        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = ColorManager.windowBackgroundText().toComposeColor(),
            thickness = 1.dp
        )


        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top){
            // A null id makes the lambda return early, so the button neither confirms nor closes.
            // Only confirmed == false triggers confirmMessage. A true or null confirmed skips the
            // confirm step and still closes.
            Button(onClick = {
                val msgId = message.id ?: return@Button
                if(message.confirmed == false) {
                    messagesViewModel.confirmMessage(msgId)
                }
                closeCallback()
            },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ColorManager.accent().toComposeColor()
                )) {
                val text = stringResource(id = R.string.messaging_message_button_ok)
                // The label uses accentText(false) so it is drawn in the text color that goes with
                // the accent background set above.
                Text(text, color = ColorManager.accentText(false).toComposeColor())
            }
        }
    }
}
