/*
 * Each test drives the app under Robolectric through the AppDriver rule: it opens the launcher or
 * logs in with an account's credentials, lets the main looper run with settle, and then checks the
 * top activity, visible texts, tabs, dialogs or the account's stored server data through
 * driver.backend. The tests share no state, because JUnit 4 builds a new test instance, and so a
 * new driver, for each test method.
 */
package com.obteria.tvfellow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.login.LoginActivityZxing
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import com.obteria.tvfellow.launch.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start, the logins and the main screen, from the launcher against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * As a rule, the driver is set up and torn down around every test; the get: target puts the
     * annotation on the getter, where JUnit looks for it.
     */
    @get:Rule
    val driver = AppDriver()


    /**
     * Titles come in menu order, so comparing lists checks both which tabs the account's rights
     * allow and their order.
     */
    private fun tabs(main: Activity): List<String> {
        val menu = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun withoutStoredLoginTheLoginOpens() {
        driver.start()
        assertTrue(driver.settle() is LoginActivity)
        assertTrue(driver.visibleTexts().containsAll(listOf("Scan QR code", "Connect manually")))
    }

    @Test
    fun contractIdAndPinOpenTheMainScreenWithTheRightsTabsAndTheUnreadBadge() {
        // The expected five tabs and badge count depend on the data the backend holds for account
        // 100001.
        val main = driver.login("100001", "1234")
        assertTrue(main is MainActivity)
        assertEquals(listOf("Channels", "TV guide", "Search", "Recorder", "Settings"), tabs(main))
        val badge = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
            .getBadge(NavMenuItem.NavMenuType.SETTINGS.itemId)
        // getBadge gives null when the tab has no badge, so this assertion fails instead of
        // throwing.
        assertEquals(2, badge?.number)
    }

    @Test
    fun wrongPinShowsTheErrorAndAnEmptyFieldKeepsLoginDisabled() {
        val (user, password, domain) = driver.openManualLogin()
        user.setText("100001")
        domain.setText(driver.backend.domain())
        // Log in must stay disabled while the password field is still empty.
        driver.settle(2)
        assertFalse(driver.button("Log in").isEnabled)
        password.setText("9999")
        driver.settle(2)
        driver.button("Log in").performClick()
        driver.settle(40)
        // A failed login shows an AlertDialog and leaves ConnectActivity on top instead of
        // navigating on.
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(driver.top is ConnectActivity)
    }

    @Test
    fun aRememberedLoginRestartsIntoTheMainScreen() {
        driver.login("100001", "1234")
        // close ends the first launch, so the new LaunchActivity can only reach the main screen
        // through the stored login.
        driver.close()
        // The restarted launcher restores the session and opens the main screen, not the login.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val app = shadowOf(driver.app)
        // This waits at most 100 rounds of 50 ms, idling the looper only while nothing has
        // started; peek leaves the intent in place for nextStartedActivity below.
        repeat(100) { if (app.peekNextStartedActivity() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity?.component?.className)
    }

    @Test
    fun aScannedTokenLogsIn() {
        driver.start()
        val login = driver.settle()
        // The test expects that, with camera permission granted, the click starts the scanner
        // activity.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        login.findViewById<View>(R.id.loginScanButton).performClick()
        val scan = shadowOf(driver.app).nextStartedActivity
        assertEquals(LoginActivityZxing::class.java.name, scan.component?.className)
        // This hands the scan result back to the login activity as if the scanner had returned the
        // JSON token payload.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK,
            Intent().putExtra(LoginActivityZxing.EXTRA_CODE, """{"token":"QR-100001","vendor":"test","device":"phone"}"""))
        assertTrue(driver.settle(80) is MainActivity)
    }

    @Test
    fun anUnsetReplayActivationIsAskedForAndTheAnswerReachesTheBackend() {
        val main = driver.login("100002", "5678")
        // Account 100002 gets only three tabs, and the replay-activation prompt is the latest
        // dialog right after login.
        assertEquals(listOf("Channels", "TV guide", "Settings"), tabs(main))
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        prompt.findViewById<android.widget.Switch>(R.id.replayActivationSwitch)!!.isChecked = true
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(20)
        // The switch's state must arrive at the backend as ACTIVATED in the account's rights.
        assertEquals("ACTIVATED", driver.backend.snapshot("100002").path("rights").path("replayActivation").asText())
    }

    @Test
    fun aMessageBoxFromTheUIManagerShowsWithItsButtons() {
        val main = driver.login("100001", "1234") as MainActivity
        var pressed = false
        // Pushing straight into the subject tests the UI's reaction alone; only "Yes" has a
        // callback, which sets pressed.
        main.uiManager.messageBoxSubject.onNext(MessageBoxModel("Recording", "Record it?",
            MessageBoxModel.Companion.Orientation.VERTICAL,
            listOf(MessageBoxModel.ActionData({ pressed = true }, "Yes"), MessageBoxModel.ActionData(null, "No"))))
        driver.settle(2)
        assertTrue(driver.visibleTexts().containsAll(listOf("Recording", "Record it?", "Yes", "No")))
        // The button is searched for in the main activity's window view tree.
        driver.button("Yes", main.window.decorView).performClick()
        assertTrue(pressed)
    }
}
