/*
 * Drives the Settings tab. settings() logs in and opens the tab, and open() scrolls the settings
 * list to a caption and clicks its row. Each test then works the screen or dialog that results and
 * checks the backend snapshot, PrefManager or the bottom bar's badge. Dialogs are read through
 * ShadowDialog.getLatestDialog, so every click that opens one is followed by settling. The
 * Messages screen uses Compose, so its texts and clicks go through the semantics trees of the
 * shown Compose roots instead of through views.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.settings.SettingsFragment
import com.obteria.tvfellow.settings.SettingsParentalControlFragment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job tests of the Settings tab, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Each test gets its own AppDriver for the activity in front, the app and the backend.
     */
    @get:Rule
    val driver = AppDriver()

    /** Logs in as 100001 and opens the Settings tab. */
    private fun settings(): MainActivity {
        driver.login()
        // The cast holds because the tab lives in MainActivity, and two tests use its fragment
        // manager and bottom bar.
        return driver.openTab(NavMenuItem.NavMenuType.SETTINGS) as MainActivity
    }

    /** Clicks the settings row with this caption, scrolling the list to it. */
    private fun open(caption: String): Activity {
        // The list is looked up on the activity in front, so callers must have the Settings tab
        // open, as the channel order test does before its second open().
        val list = driver.top.findViewById<RecyclerView>(R.id.settingsList)
        fun find() = driver.views(driver.top.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == caption && it.isShown }
        var position = 0
        // Rows off screen have no view, so positions are scrolled to one at a time, settling after
        // each, until the caption shows or every position has been tried. find()!! then fails if
        // it never showed.
        while (find() == null && position < list.adapter!!.itemCount) { list.scrollToPosition(position++); driver.settle(1) }
        var row: View = find()!!
        // Climbs to the list's direct child, the row that holds the click handler.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        return driver.settle(20)
    }

    /**
     * This is always the newest dialog. When a dialog opens a second one, callers must keep their
     * own reference to the first, as the replay test does.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types a PIN into the digit fields of the PIN dialog in front. */
    private fun typePin(pin: String) {
        // Pairs the dialog's text fields with the digits in order. zip stops at the shorter side,
        // so a four-digit PIN fills at most four fields.
        driver.views(dialog().window!!.decorView).filterIsInstance<EditText>().zip(pin.toList()).forEach { (field, digit) -> field.setText(digit.toString()) }
        driver.settle(20)
    }

    /** The Compose semantics nodes on the activity in front. */
    private fun composeNodes(): List<SemanticsNode> {
        // Walks each tree depth first, adding every node once. The unmerged tree keeps child texts
        // on their own nodes.
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        // Only Compose roots that are shown count, so Compose content on hidden screens adds no
        // nodes.
        return driver.views(driver.top.window.decorView).filterIsInstance<ViewRootForTest>().filter { (it as View).isShown }
            .flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * Flattens every Text semantics value; nodes without one add nothing.
     */
    private fun composeTexts() = composeNodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

    /** Clicks the clickable Compose node holding this text. */
    private fun composeClick(text: String) {
        // Takes the first node showing exactly [text] and climbs its parents until one has an
        // OnClick action, the way a tap on the text reaches its clickable container. The !! fails
        // if no ancestor is clickable.
        var node: SemanticsNode? = composeNodes().first { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { t -> t.text == text } }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        driver.settle(20)
    }

    @Test
    fun logoutReturnsToTheLogin() {
        val main = settings()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().first()
        // Menu item 11334 goes straight to the fragment's handler. The confirmation that follows
        // is answered with its negative button, after which the login screen must be in front.
        fragment.onOptionsItemSelected(RoboMenuItem(11334))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(driver.settle(40) is LoginActivity)
    }

    @Test
    fun theRecorderBufferIsReadFromAndWrittenToTheBackend() {
        settings()
        val screen = open("General")
        val prefix = screen.findViewById<NumberPicker>(R.id.prefixPicker)
        // The picker must show 5, the prefix the account holds before the test.
        assertEquals(5, prefix.value)
        prefix.value = 7
        // The value is saved with the screen's fab, and the assertion then reads it back from the
        // backend.
        screen.findViewById<View>(R.id.fab).performClick()
        driver.settle(20)
        assertEquals(7, driver.backend.snapshot("100001").path("settings").path("recording").path("prefix").asInt())
    }

    @Test
    fun theInformationShowsTheContractIdThePlayerVersionAndTheAppVersion() {
        settings()
        val texts = driver.visibleTexts(open("Information"))
        assertTrue(texts.containsAll(listOf("100001", "3.37.0 (stand-in)")))
        // The player line is checked only by its start and end; the part between them is not fixed
        // by the test.
        assertTrue(texts.any { it.startsWith("4.4.6 | ") && it.endsWith(" | Release") })
    }

    @Test
    fun theChannelOrderMovesSavesAndTheChannelsTabFollowsAndResetRestores() {
        val main = settings()
        val order = open("TV channel order")
        // Tapping the first row opens a number picker, and setting it to 3 moves that channel to
        // third place. From the order [1,2,3,4], that gives [2,3,1,4].
        order.findViewById<RecyclerView>(R.id.channellistRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.settle(2)
        driver.views(dialog().window!!.decorView).filterIsInstance<NumberPicker>().first().value = 3
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(5)
        order.findViewById<View>(R.id.fab).performClick()
        driver.settle(20)
        assertEquals("[2,3,1,4]", driver.backend.snapshot("100001").path("channelOrder").path("tv").toString())
        // Reopens the channels tab on each call and keeps only the three named channels, in screen
        // order, so it reads the order in effect now.
        val channels = { driver.openTab(NavMenuItem.NavMenuType.EPG, 40); driver.visibleTexts().filter { it in listOf("Channel One", "News 24", "Cinema") } }
        assertEquals(listOf("News 24", "Cinema", "Channel One"), channels())
        // Goes back to Settings first, because open() looks up the settings list on the activity
        // in front.
        driver.openTab(NavMenuItem.NavMenuType.SETTINGS)
        open("TV channel order")
        // Menu item 11224 of the order fragment, answered with the negative button, removes the
        // saved order entirely. channelOrder becomes missing and the default order comes back.
        main.supportFragmentManager.fragments.filterIsInstance<SettingsChannelOrderFragment>().first().onOptionsItemSelected(RoboMenuItem(11224))
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        driver.settle(20)
        assertTrue(driver.backend.snapshot("100001").path("channelOrder").isMissingNode)
        assertEquals(listOf("Channel One", "News 24", "Cinema"), channels())
    }

    @Test
    fun theMobileNetworkSwitchAndTheQualityAreKept() {
        settings()
        // Clicking the switch row turns mobile network on, and the quality row then opens its
        // choices. Both are checked in PrefManager, not on the backend.
        open("Use mobile network")
        open("Streaming quality")
        driver.views(driver.top.window.decorView).filterIsInstance<RadioButton>().first { it.text == "Low" }.performClick()
        val prefs = PrefManager.getInstance(driver.app)
        assertTrue(prefs.isMobileNetworkEnabled)
        assertEquals(StreamingSettingQuality.LOW, prefs.mobileNetworkQuality)
    }

    @Test
    fun theSdFallbackIsReadFromAndWrittenToTheBackend() {
        settings()
        val buttons = driver.views(open("SD fallback").window.decorView).filterIsInstance<RadioButton>()
        // single fails unless exactly one option is checked, and that option must be Ask.
        assertEquals("Ask", buttons.single { it.isChecked }.text)
        buttons.first { it.text == "Yes" }.performClick()
        driver.settle(20)
        assertEquals("yes", driver.backend.snapshot("100001").path("settings").path("sdFallback").asText())
    }

    @Test
    fun switchingReplayOffIsAskedFirstAndReachesTheBackend() {
        settings()
        open("Replay")
        val activation = dialog()
        // Unchecking the switch opens a second dialog on top that asks first. It is confirmed
        // before the first dialog, held in activation, because dialog() now returns the newer one.
        driver.views(activation.window!!.decorView).filterIsInstance<Switch>().first().isChecked = false
        driver.settle(2)
        val ask = dialog()
        assertTrue(ask !== activation && driver.views(ask.window!!.decorView).any { it is TextView && it.text.toString() == "Switch replay off?" })
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle(20)
        assertEquals("DEACTIVATED", driver.backend.snapshot("100001").path("rights").path("replayActivation").asText())
    }

    @Test
    fun theMessagesShowWithTheUnreadBadgeAndAConfirmedOneDropsIt() {
        val main = settings()
        // Reads the count again on each call from the badge on the bottom bar's Settings item.
        val badge = { main.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(NavMenuItem.NavMenuType.SETTINGS.itemId)!!.number }
        // Two messages start unread; confirming one must bring the count to 1.
        assertEquals(2, badge())
        open("Messages")
        assertTrue(composeTexts().containsAll(listOf("Welcome", "New channels")))
        composeClick("Welcome")
        assertTrue("Welcome to your TV service. Enjoy the programme!" in composeTexts())
        // OK in the message confirms it, and the first message on the backend must then be marked
        // confirmed.
        composeClick("OK")
        driver.settle(40)
        assertTrue(driver.backend.snapshot("100001").path("messages").first().path("confirmed").asBoolean())
        assertEquals(1, badge())
    }

    @Test
    fun parentalControlAsksThePinFirstAndTheFskLevelChanges() {
        val main = settings()
        open("Parental control")
        // The PIN dialog comes first, and the parental screen must not exist until the right PIN
        // is typed.
        assertTrue(driver.views(dialog().window!!.decorView).any { it is TextView && it.text.toString() == "Current PIN" })
        assertTrue(main.supportFragmentManager.fragments.none { it is SettingsParentalControlFragment })
        // 1234 is the PIN the account starts with, since the PIN change test also enters it as the
        // current PIN.
        typePin("1234")
        driver.views(driver.top.window.decorView).filterIsInstance<RadioButton>().first { it.text == "FSK 12" }.performClick()
        driver.settle(20)
        assertEquals(12, driver.backend.snapshot("100001").path("parental").path("fsk").asInt())
    }

    @Test
    fun aWrongPinIsRefusedAndTheLockoutShowsAfterTheAllowedTries() {
        val main = settings()
        open("Parental control")
        // Three wrong PINs in a row. After the third, the screen has still not opened and the
        // dialog shows the lockout text.
        repeat(3) { typePin("9999") }
        assertTrue(main.supportFragmentManager.fragments.none { it is SettingsParentalControlFragment })
        assertTrue(driver.views(dialog().window!!.decorView).filterIsInstance<TextView>().any { it.text == "The PIN was entered wrong 3 times. It is locked for 5 minutes." })
    }

    @Test
    fun aPinChangeIsAcceptedByTheBackend() {
        settings()
        open("Change PIN")
        // The current PIN, then the new one twice. Each typePin settles, so the next step of the
        // dialog is in front before the next digits go in.
        listOf("1234", "4321", "4321").forEach { typePin(it) }
        assertEquals("4321", driver.backend.snapshot("100001").path("parental").path("pin").asText())
    }

    @Test
    fun theLicencesShow() {
        settings()
        assertTrue(driver.visibleTexts(open("Licences")).any { "Glide" in it })
    }

    @Test
    fun clearingTheCacheReports() {
        settings()
        assertTrue("The cache was cleared." in driver.visibleTexts(open("Clear cache")))
    }
}
