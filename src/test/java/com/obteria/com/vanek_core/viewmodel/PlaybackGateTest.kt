/*
 * Drives StreamingManager through the parental gate, with the account's FSK level lowered to 6
 * before sign-in so that the Cinema channel, id 3, needs a PIN. setUp records every PIN request
 * that carries content and every message box from the shared UIManager, then loads the parental
 * settings and waits for the allowed number of PIN tries. The tests check three things. Protected
 * content is held until a proofed copy comes back through the pin dialog subject. Three failed
 * attempts lock PIN input, so a new request shows a message instead of a PIN dialog. A lock reset
 * time left from an earlier session does not cut a new lock short.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.fasterxml.jackson.databind.node.ObjectNode

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.all.PinDialogTransferObject

import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** StreamingManager's way from a request to stream content, through the parental gate. */
@RunWith(RobolectricTestRunner::class)
class PlaybackGateTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: BackendStub
    private lateinit var graph: CoreGraph
    private val pinRequests = mutableListOf<PinDialogTransferObject>()
    private val messageBoxes = mutableListOf<MessageBoxModel>()

    @Before
    fun setUp() {
        backend = BackendStub.start(0)
        // FSK 6: the Cinema channel (rated 12) is protected.
        backend.update("100001") { (it.get("parental") as ObjectNode).put("fsk", 6) }
        graph = CoreGraph(app, backend).signIn()
        // Only dialogs carrying requested content are kept, since those are the ones that hold
        // back a stream.
        graph.uiManager.pinDialog.filter { it.requestedContent != null }.subscribe { pinRequests.add(it) }
        graph.uiManager.messageBoxSubject.subscribe { messageBoxes.add(it) }
        graph.parentalControlManager.loadParentalControlSettings() // as MainActivity does at the session's start
        waitFor { graph.parentalControlManager.maxPinUnlockTries.hasValue() }
    }

    // The PIN failure count and lock live in the preferences.
    @After fun tearDown() { PrefManager.getInstance(app).clearAllData(); backend.stop() }

    /**
     * Relies on signIn having filled tvChannels; an unknown id throws NoSuchElementException.
     */
    private fun channel(id: Int) = graph.channelDataRepository.tvChannels.value!!.first { it.id == id }

    @Test
    fun protectedContentWaitsForThePin() {
        graph.streamingManager.startChannelAction(channel(3))
        waitFor { pinRequests.isNotEmpty() }
        assertEquals(ParentalControlManager.PinDialogType.Parental, pinRequests.single().type)
        // No stream content yet, because playback waits for the PIN answer.
        assertFalse(graph.streamingManager.streamContentSubject.hasValue())

        // The PIN dialog answers with the proofed content (MainActivity's pinDialog subscriber).
        val requested = pinRequests.single().requestedContent!!.apply { isAlreadyProofed = true }
        // Sending the proofed content back through the same subject releases it, and the stream
        // subject then holds channel 3.
        graph.uiManager.pinDialog.onNext(PinDialogTransferObject(null, requested, ParentalControlManager.PinDialogType.Parental))
        assertEquals(3, graph.streamingManager.streamContentSubject.value!!.channelData!!.id)
    }

    @Test
    fun pinInputLocksAfterTheAllowedFailures() {
        val vm = ParentalControlViewModel(app, graph.parentalControlManager, graph.settingsRepository, graph.uiManager)
        // Three failed attempts, 250 ms apart; waitFor then allows time for the lock to be set in
        // the background.
        repeat(3) { vm.increaseParentalPinAttempts(); Thread.sleep(250) }
        waitFor { graph.parentalControlManager.isPinInputLocked() }

        graph.streamingManager.startChannelAction(channel(3))
        waitFor { messageBoxes.isNotEmpty() }
        // While input is locked, the request is refused with a message box and no PIN is asked
        // for.
        assertTrue(pinRequests.isEmpty())
    }

    @Test
    fun aLockThatEndedWhileTheAppWasClosedDoesNotLiftTheNextLock() {
        // A reset time one minute in the past, as if an earlier lock had ended while the app was
        // closed.
        PrefManager.getInstance(app).parentControlPinLockedReset = DateTime.now().minusMinutes(1)
        graph.parentalControlManager.loadParentalControlSettings() // the next session's start
        Thread.sleep(250)
        val vm = ParentalControlViewModel(app, graph.parentalControlManager, graph.settingsRepository, graph.uiManager)
        repeat(3) { vm.increaseParentalPinAttempts(); Thread.sleep(250) }
        waitFor { graph.parentalControlManager.isPinInputLocked() }
        // The lock must still hold after a further wait, not only at the moment it appears.
        Thread.sleep(300)
        assertTrue(graph.parentalControlManager.isPinInputLocked())
    }
}
