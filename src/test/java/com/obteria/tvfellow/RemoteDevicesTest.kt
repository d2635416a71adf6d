/*
 * Tests the remote device flow. The options menu opens the device list, and tapping the box's row
 * connects it. From then on, MainActivity's shared RemoteViewModel and PlayerViewModel send
 * playback and keys to the box. Assertions read those view models directly and driver.backend:
 * snapshot for the box's stream and flags, and keysReceived for the key codes that serial STB-0001
 * got, in order. The tests expect account 100001 to already hold that box under the name "Living
 * room box" and do not seed it.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.databind.node.ObjectNode
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.com.vanek_core.utils.CustomPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The remote devices, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemoteDevicesTest {

    /**
     * Each test gets its own AppDriver, which holds the app, the activity in front and the
     * backend.
     */
    @get:Rule
    val driver = AppDriver()


    /** Logs in as 100001 and opens the devices list through the options menu's devices item. */
    private fun openDevices(): MainActivity {
        val main = driver.login() as MainActivity
        // The Robolectric shadow clicks the options item through the activity's menu handling, as
        // a tap on the item would.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.remoteDevicesItem)
        driver.settle(40)
        return main
    }

    /**
     * ViewModelProvider on the same activity returns the instances its screens already share, so
     * these helpers read the app's own state.
     */
    private fun remote(main: Activity) = ViewModelProvider(main as androidx.activity.ComponentActivity)[RemoteViewModel::class.java]
    private fun player(main: Activity) = ViewModelProvider(main as androidx.activity.ComponentActivity)[PlayerViewModel::class.java]

    /** Taps the list row that shows the name. */
    private fun tapDevice(main: Activity, name: String) {
        // Finds the row from its name text and clicks the list row, its ancestor directly under
        // the RecyclerView. first throws if the name is not on screen.
        var row: View = driver.views(main.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == name }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        driver.settle(40)
    }

    /**
     * Opens the list and connects the box in one step; every test that needs a connected box
     * starts here.
     */
    private fun connectBox(): MainActivity = openDevices().also { tapDevice(it, "Living room box") }

    /** The box as the stand-in holds it now. */
    private fun box() = driver.backend.snapshot("100001").path("devices").first { it.path("serial").asText() == "STB-0001" }

    @Test
    fun theDevicesIconListsTheContractsDevicesWithThisPhoneMarked() {
        openDevices()
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().containsAll(listOf("Devices", "Living room box", "Set-top box", "This device")))
    }

    @Test
    fun choosingTheBoxMakesItTheOutputAndWatchPlaysOnTheBox() {
        val main = connectBox()
        // The connected device's serial is the first sign that the tap took effect.
        assertEquals("STB-0001", remote(main).connectedDevice.value?.serial)
        // Starts watching directly through the streaming manager rather than through a screen, so
        // only the routing to the box is under test.
        player(main).streamingManager.startChannelActionWithSpecificChannel()
        driver.settle(80)
        // A stream of type "tv" on the box's backend entry shows the request went to the box.
        assertEquals("tv", box().path("stream").path("type").asText())
        assertEquals(true, player(main).isInRemoteMode.value)
    }

    @Test
    fun watchPlaysOnTheBoxAgainAfterThePlayerStopped() {
        val main = connectBox()
        player(main).streamingManager.startChannelActionWithSpecificChannel()
        driver.settle(80)
        player(main).stopPlayer()
        driver.settle(40)
        // Clears every device's stream between the two starts, so the assertion below depends on
        // the second request alone.
        driver.backend.update("100001") { acc -> acc.path("devices").forEach { (it as ObjectNode).remove("stream") } }
        player(main).streamingManager.startChannelActionWithSpecificChannel()
        driver.settle(80)
        assertEquals("tv", box().path("stream").path("type").asText())
    }

    @Test
    fun aBoxThatRefusesTheStreamShowsAnError() {
        val main = connectBox()
        // With remoteAllowed false on every device, the box refuses. Only the fact that some error
        // is posted is checked, not its text.
        driver.backend.update("100001") { acc -> acc.path("devices").forEach { (it as ObjectNode).put("remoteAllowed", false) } }
        player(main).streamingManager.startChannelActionWithSpecificChannel()
        driver.settle(80)
        assertTrue(player(main).error.value != null)
    }

    @Test
    fun theRemoteControlSendsKeysAndDigitsToTheBox() {
        val main = connectBox()
        // The fab opens the remote control, whose buttons are found by their labels in the
        // activity's views.
        main.findViewById<View>(R.id.fab).performClick()
        driver.settle(20)
        driver.button("5", main.window.decorView).performClick()
        driver.settle(20)
        driver.button("Back", main.window.decorView).performClick()
        driver.settle(40)
        // The order matters: the digit, then Back, exactly as they were pressed.
        assertEquals(listOf(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_BACK), driver.backend.keysReceived("STB-0001"))
    }

    @Test
    fun theVolumeKeysGoToTheBox() {
        val main = connectBox()
        // Each press is one ACTION_DOWN event, and the backend must receive one code for each, in
        // the order pressed.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        driver.settle(20)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        driver.settle(40)
        assertEquals(listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN), driver.backend.keysReceived("STB-0001"))
    }

    @Test
    fun turnOffSendsTheBoxItsPowerKey() {
        val main = openDevices()
        var row: View = driver.views(main.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Living room box" }
        while (row.parent !is RecyclerView) row = row.parent as View
        // No connection is made first: the row's context button opens a dialog, and its "Turn off"
        // entry alone must send the power key.
        row.findViewById<View>(R.id.context_button).performClick()
        driver.settle(20)
        driver.button("Turn off", ShadowDialog.getLatestDialog().window!!.decorView).performClick()
        driver.settle(40)
        assertEquals(listOf(KeyEvent.KEYCODE_POWER), driver.backend.keysReceived("STB-0001"))
    }

    @Test
    fun disconnectReturnsPlaybackToThePhone() {
        val main = connectBox()
        player(main).streamingManager.startChannelActionWithSpecificChannel()
        driver.settle(80)
        assertEquals(true, player(main).isInRemoteMode.value)
        // Tapping the connected box again offers "Disconnect" in a dialog.
        tapDevice(main, "Living room box")
        driver.button("Disconnect", ShadowDialog.getLatestDialog().window!!.decorView).performClick()
        driver.settle(80)
        // After disconnecting, the connected device is this phone (currentDevice), remote mode is
        // off and the streaming manager's player is a CustomPlayer again.
        assertEquals(true, remote(main).connectedDevice.value?.currentDevice)
        assertEquals(false, player(main).isInRemoteMode.value)
        assertTrue(player(main).streamingManager.iPlayerSubject.value is CustomPlayer)
    }
}
