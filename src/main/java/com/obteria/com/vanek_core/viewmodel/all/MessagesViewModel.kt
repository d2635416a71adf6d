/*
 * Backs a message inbox screen. It polls the messages repository on a background timer and
 * publishes the list, its size and whether any message is still unconfirmed through LiveData. It
 * asks the provider repository to reload widget groups when the inbox switches between empty and
 * non-empty. Confirming a message triggers a fresh load, and opening a channel pairs the channel
 * with its current program before handing both to the streaming manager. All subscriptions share
 * one CompositeDisposable that is cleared with the view model.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.MessageInboxColors
import com.obteria.com.vanek_core.model.MessageViewColors
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.menu.ActionType
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class MessagesViewModel @Inject constructor(val app: Application, val messagesRepository: MessagesRepository,
                                            val channelDataRepository: ChannelDataRepository,
                                            val programRepository: ProgramRepository,
                                            val providerRepository: ProviderRepository,
                                            val streamingManager: StreamingManager) : AndroidViewModel(app) {

    val messages = MutableLiveData<List<Message>>()
    val messagesSize = MutableLiveData<Int>()
    val unconfirmedMessages = MutableLiveData<Boolean>(false)
    val openChannelData = MutableLiveData<ChannelData>()
    val messageColors: MessageViewColors
    val colors: MessageInboxColors
    val currentSelectedMessage = MutableLiveData<Message>()

    private val compositeDisposable = CompositeDisposable()
    /**
     * Emits first after 3 seconds and then every 300 seconds, so while subscribed messages load at
     * 3 s, 303 s, 603 s and so on.
     */
    private val timer = Observable.interval(3, 300, TimeUnit.SECONDS)

    private var initzialized = false

    init {
        // On TV both color sets come from the stored extended colors; elsewhere default instances
        // are built.
        messageColors = if (Util.isTV()) {
            PrefManager.getInstance(app.applicationContext).extendedColors.messageView
        } else {
            MessageViewColors()
        }
        colors = if (Util.isTV()) {
            PrefManager.getInstance(app.applicationContext).extendedColors.messageInbox
        } else {
            MessageInboxColors()
        }
        providerRepository.checkRights()
        // Polling starts only when provider params are stored; if they are null no timer
        // subscription is made, and messages load only through confirmMessage or an outside
        // loadMessages call.
        PrefManager.getInstance(app.applicationContext).providerParams?.let { params ->
            // the messaging flag is read but does not gate the polling
            params.hasMessaging
            if (!initzialized) {
                timer.subscribeOn(Schedulers.io()).subscribe({
                    loadMessages()
                }, Timber::e).addTo(compositeDisposable)
                initzialized = true
            }
        }
    }

    fun openChannel(id: Int) {
        // Waits for both the channel and the current program list, then keeps the first entry
        // whose channel equals the channel's systemName; with no match the second value is null
        // and a null epg is passed on.
        Observable.zip(channelDataRepository.getChannelForId(id), programRepository.programNow(), BiFunction<ChannelData, List<ProgramEntry>, Pair<ChannelData, ProgramEntry?>> { channelData, programEntries ->
            Pair(channelData, programEntries.firstOrNull { it.channel == channelData.systemName })
        }).subscribeOn(Schedulers.io()).subscribe({
            streamingManager.startChannelAction(it.first, it.second?.epg)
            openChannelData.postValue(it.first)
        }, Timber::e).addTo(compositeDisposable)
    }

    fun confirmMessage(id: Int) {
        // A successful response reloads the list so the confirmed state and unconfirmed flag
        // refresh; a non-successful response or an error is only logged.
        messagesRepository.confirmMessage(id).subscribeOn(Schedulers.io()).subscribe { response, error ->
            response?.let {
                if (it.isSuccessful) {
                    loadMessages()
                } else {
                    Timber.e("Confirmation of Message with id = $id failed")
                }
            }
            error?.let { Timber.e("Confirmation of Message with id = $id failed") }
        }.addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the polling timer and any pending requests, so no callbacks post after the view
        // model is gone.
        compositeDisposable.clear()
    }

    fun isSupportedActionType(actionType: ActionType): Boolean {
        // Membership is checked on the action type's value rather than on the action type itself.
        return SupportedTypes(true, providerRepository.supportsOpenActivationSettings).actionTypes.contains(actionType.value)
    }

    fun loadMessages() {
        // Widget groups reload only when the inbox flips between empty and non-empty: [a] to []
        // reloads, [] to [b] reloads, [a] to [b] does not, and with no earlier value any non-empty
        // result reloads.
        messagesRepository.getMessages().subscribeOn(Schedulers.io()).subscribe { messageData, error ->
            messageData?.let {
                // check ob neue Nachrichten gekommen sind
                it.let { currentMessageData ->
                    messages.value?.let { oldMessageData ->
                        // es gab mind. eine Nachricht und jetzt ist keine mehr da
                        if (oldMessageData.isNotEmpty() && currentMessageData.isEmpty()) {
                            providerRepository.forceWidgetGroupsReload()
                            // es gab keine nachrichten und es sind was dazu gekommen
                        } else if (oldMessageData.isEmpty()) {
                            if (currentMessageData.isNotEmpty()) {
                                providerRepository.forceWidgetGroupsReload()
                            }
                        }
                    } ?: kotlin.run {
                        // if message is empty so we do nothing otherwise trigger an update
                        if (currentMessageData.isNotEmpty()) {
                            providerRepository.forceWidgetGroupsReload()
                        }
                    }
                }


                messages.postValue(messageData)
                messagesSize.postValue(messageData.size)
                // The flag is reset to false and then posted true for each message whose confirmed
                // is false; postValue keeps the last value posted, so observers see true if any
                // message is unconfirmed, and messages with null confirmed never set it.
                unconfirmedMessages.postValue(false)
                messageData.forEach {
                    // If the provider ist not returning isConfirmed we don't show the unconfirmed label
                    if(it.confirmed != null) {
                        if (!it.confirmed) {
                            unconfirmedMessages.postValue(true)
                        }
                    }

                }
            }
            // Errors are only logged, so the earlier LiveData values stay as they were.
            error?.let { Timber.e(it.toString()) }
        }.addTo(compositeDisposable)
    }

}
