/*
 * Drives the whole mobile app through AppDriver and logs in to MainActivity. It then checks the
 * channels tab's now and next lists, recording from a programme's detail, the day pager, the TV
 * guide timeline and search history, by reading the shown texts of RecyclerView rows. Each click
 * is followed by settle, so the main looper and the backend calls run before the next check.
 * Recordings are checked in the backend's snapshot of contract 100001.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The channels tab, the TV guide and search, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelsGuideSearchTest {

    /**
     * The rule has to sit on the getter for JUnit to find it; its after() stops the app and the
     * backend at the end of each test.
     */
    @get:Rule
    val driver = AppDriver()

    /**
     * Fails at once if the login ends on any activity other than MainActivity.
     */
    private fun login(): Activity {
        return driver.login().also { assertTrue(it is MainActivity) }
    }

    /**
     * Covers only the rows the RecyclerView has attached as children, not every item in its
     * adapter.
     */
    private fun rows(list: Int): List<View> {
        val recycler = driver.top.findViewById<RecyclerView>(list)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Hidden TextViews are skipped, so the lists compared below hold only what is on screen.
     */
    private fun texts(view: View) = driver.views(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun recordings() = driver.backend.snapshot("100001").path("recordings")

    /** Taps the action of the dialog in front, then answers a question it may ask with its first button. */
    private fun dialogAction(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        driver.settle()
    }

    @Test
    fun theChannelsTabListsWhatIsOnNowAndNext() {
        val main = login()
        val now = rows(R.id.programListRecyclerView).map { texts(it) }
        assertTrue(now.any { "Channel One" in it })
        // Tab 1 switches the list from what is on now to what is on next.
        main.findViewById<TabLayout>(R.id.programTimeTabs).getTabAt(1)!!.select()
        driver.settle()
        val next = rows(R.id.programListRecyclerView).map { texts(it) }
        assertTrue(next.any { "Channel One" in it })
        // The now and next lists must differ, which shows the tab switched the content.
        assertNotEquals(now, next)
    }

    @Test
    fun aProgrammeOpensItsDetailAndIsRecordedFromThere() {
        login()
        val row = rows(R.id.programListRecyclerView).first { "Channel One" in texts(it) }
        val title = row.findViewById<TextView>(R.id.program_overview_name).text.toString()
        row.performClick()
        driver.settle()
        // The detail screen must show the title read from the row.
        assertTrue(title in driver.visibleTexts())
        driver.top.findViewById<View>(R.id.textViewRecord).performClick()
        driver.settle()
        assertEquals(title, recordings().path(0).path("name").asText())
    }

    @Test
    fun aChannelsDayPagerPagesToTomorrowAndYesterday() {
        login()
        // Tapping the channel on the row opens that channel's day pager.
        rows(R.id.programListRecyclerView).first { "Channel One" in texts(it) }
            .findViewById<View>(R.id.program_overview_channel).performClick()
        driver.settle()
        val main = driver.top
        main.findViewById<Button>(R.id.nextDayButton).performClick()
        driver.settle()
        assertEquals(main.getString(R.string.tomorrow), main.findViewById<TextView>(R.id.dayText).text.toString())
        assertTrue("Night Movie" in driver.visibleTexts())
        // Starting from tomorrow, two steps back reach yesterday.
        repeat(2) { main.findViewById<Button>(R.id.previousDayButton).performClick(); driver.settle() }
        assertEquals(main.getString(R.string.yesterday), main.findViewById<TextView>(R.id.dayText).text.toString())
    }

    @Test
    fun theTvGuidePlacesProgrammesByTimeAndRecordsFromThem() {
        val main = login()
        driver.openTab(NavMenuItem.NavMenuType.MATRIX)
        val row = rows(R.id.matrixRecyclerView).first { "Channel One" in texts(it) }
        val cells = driver.views(row.findViewById(R.id.matrixTimeline)).filterIsInstance<TextView>()
        // Each cell starts further right than the one before it, so programmes are laid out in
        // time order along the row.
        assertTrue(cells.isNotEmpty() && cells.zipWithNext().all { (a, b) -> a.left < b.left })
        // The long click opens the programme's dialog, and dialogAction then taps its record
        // action.
        cells.first().performLongClick()
        driver.settle()
        dialogAction(R.id.textViewRecord)
        val recorded = recordings().path(0).path("name").asText()
        // The cell's text is the failure message; the cell must end with the recorded programme's
        // name.
        assertTrue(cells.first().text.toString(), recorded.isNotEmpty() && cells.first().text.toString().endsWith(recorded))
    }

    @Test
    fun aSearchFindsAnEpgTitleAndAnEmptyQueryShowsItInTheHistory() {
        val main = login()
        driver.openTab(NavMenuItem.NavMenuType.SEARCH)
        val field = driver.top.findViewById<EditText>(R.id.editTextSearch)
        field.setText("Markets")
        driver.settle()
        // A result row shows both the programme title and its channel.
        assertTrue(rows(R.id.programListRecyclerView).any { "Markets" in texts(it) && "News 24" in texts(it) })
        field.setText("")
        driver.settle()
        // With an empty query the list shows history, where a row holds only the query text.
        assertTrue(rows(R.id.programListRecyclerView).any { texts(it) == listOf("Markets") })
    }

    @Test
    fun aHistoryEntryCanBeDeleted() {
        val main = login()
        driver.openTab(NavMenuItem.NavMenuType.SEARCH)
        val field = driver.top.findViewById<EditText>(R.id.editTextSearch)
        // Each query is followed by an empty one, which leaves both "Markets" and "Weather" in the
        // history.
        listOf("Markets", "", "Weather", "").forEach { field.setText(it); driver.settle() }
        rows(R.id.programListRecyclerView).first { texts(it) == listOf("Markets") }.findViewById<View>(R.id.deleteButton).performClick()
        driver.settle()
        val history = rows(R.id.programListRecyclerView).map { texts(it) }
        // Only the "Markets" row is gone; "Weather" stays.
        assertTrue(listOf("Weather") in history && listOf("Markets") !in history)
    }
}
