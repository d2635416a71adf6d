/*
 * Shows the messages held by a view model's LiveData as a tappable list inside a titled scaffold,
 * or a placeholder text when there are none. MessagesView observes the LiveData, so each new list
 * value recomposes the screen. Each row is drawn by MessageViewItem, which passes taps back to the
 * caller's onItemClicked with that row's Message. The scaffold's close action calls closeCallback,
 * and the screen keeps no state of its own beyond the observed value.
 */
package com.obteria.tvfellow.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ViewScaffold
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

@Composable
fun MessagesView(messagesViewModel: MessagesViewModel, onItemClicked: (Message) -> Unit, closeCallback: (() -> Unit)) {
    // observeAsState yields null until the LiveData has a value, so the first frame can fall into
    // the empty branch below.
    val messages = messagesViewModel.messages.observeAsState()
    val title = stringResource(id = R.string.menu_messaging)
    // The scaffold's close lambda only forwards to closeCallback; closing does nothing else here.
    ViewScaffold(title, true, Modifier.fillMaxSize(), { closeCallback() }) {
        val list = messages.value
        // Both a null value (nothing emitted yet) and an empty list show the "no messages" text,
        // so that text can appear briefly before real data arrives.
        if (list != null && list.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier
                    .background(ColorManager.windowBackground(true).toComposeColor())
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                messages.value?.let {
                    // Items are given without a key, so rows are matched to messages by position
                    // when the list changes.
                    items(it) { message ->
                        MessageViewItem(message, onItemClicked = onItemClicked)
                    }
                }
            }
        } else {
            Box(
                Modifier
                    .background(ColorManager.windowBackground(true).toComposeColor())
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(id = R.string.messaging_no_messages),
                    Modifier.padding(16.dp),
                    color = ColorManager.windowBackgroundText().toComposeColor(),
                    style = MobileCustomTypography.body,
                )
            }
        }
    }
}

@Composable
fun MessageViewItem(message: Message, onItemClicked: (Message) -> Unit) {
    // The clickable modifier covers the whole cell, padding included, so a tap anywhere in the row
    // reports this message.
    Box(
        Modifier
            .clickable(enabled = true) { onItemClicked(message) }
            .fillMaxWidth()
            .background(ColorManager.cellBackground().toComposeColor()),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween keeps the glyph and title group at the start and pushes the arrow to the
        // far edge.
        Row(
            Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.fillMaxHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // confirmed is a nullable Boolean, so the check below treats null the same as
                // true: null shows the title alone, while false shows the glyph, then an 8dp gap,
                // then the title.
                val isOk = message.confirmed
                // Icon glyph shown only for messages explicitly not confirmed
                if (isOk != null && !isOk) {
                    Text(
                        text = "\uf7f5",
                        fontSize = MobileCustomTypography.body.fontSize,
                        fontFamily = FontFamily(Font(R.font.fa_regular)),
                    )
                }

                // A null title becomes empty text, so the row and its arrow are still shown and
                // can still be tapped.
                Text(
                    text = message.title ?: "",
                    color = ColorManager.cellBackgroundText().toComposeColor(),
                    style = MobileCustomTypography.body,
                )
            }
            // The arrow's contentDescription is a fixed literal rather than a string resource, so
            // it is not localized.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Enter",
                tint = ColorManager.cellBackgroundText().toComposeColor(),
            )
        }
    }
}
