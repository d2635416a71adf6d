package com.obteria.tvfellow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.settings.SettingsFragment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job tests of the Settings tab (issue 10), from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() = driver.stop()

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Logs in as 100001 and opens the Settings tab. */
    private fun settings(): Activity {
        driver.start()
        driver.settle()
        driver.top.findViewById<View>(R.id.loginManuallyButton).performClick()
        val connect = driver.settle()
        val toolbar = connect.findViewById<Toolbar>(R.id.toolbar)
        repeat(8) { toolbar.performClick(); driver.settle(1) }
        val (user, password, domain) = views(connect.window.decorView).filterIsInstance<EditText>()
        user.setText("100001"); password.setText("1234"); domain.setText(driver.backend.domain())
        driver.settle(2)
        views(connect.window.decorView).filterIsInstance<Button>().first { it.text.toString() == "Log in" }.performClick()
        val main = driver.settle(80)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = NavMenuItem.NavMenuType.SETTINGS.itemId
        return driver.settle(20)
    }

    /** Clicks the settings row with this caption. */
    private fun open(caption: String): Activity {
        var row: View = views(driver.top.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == caption && it.isShown }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        return driver.settle(20)
    }

    @Test
    fun logoutReturnsToTheLogin() {
        val main = settings() as MainActivity
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().first()
        fragment.onOptionsItemSelected(RoboMenuItem(11334))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(driver.settle(40) is LoginActivity)
    }

    @Test
    fun theRecorderBufferIsReadFromAndWrittenToTheBackend() {
        settings()
        val screen = open("General")
        val prefix = screen.findViewById<NumberPicker>(R.id.prefixPicker)
        assertEquals(5, prefix.value)
        prefix.value = 7
        screen.findViewById<View>(R.id.fab).performClick()
        driver.settle(20)
        assertEquals(7, driver.backend.snapshot("100001").path("settings").path("recording").path("prefix").asInt())
    }

    @Test
    fun theInformationShowsTheContractId() {
        settings()
        assertTrue("100001" in open("Information").let { driver.visibleTexts(it) })
    }
}
