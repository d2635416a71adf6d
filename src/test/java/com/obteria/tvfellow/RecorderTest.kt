/*
 * Drives the recorder tab end to end through AppDriver. Each test seeds recordings and series jobs
 * into account 100001 with driver.backend.update, then logs in and opens the tab. It clicks
 * visible texts and checks both the screen's texts and driver.backend.snapshot. Seeding comes
 * before login and opening the tab, as recorder() orders it, so the data is on the backend when
 * the tab loads. Every UI step is followed by driver.settle, so clicks, navigation and backend
 * replies finish before the next lookup.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The recorder tab from the app's start against the backend stand-in. */
/** A phone tall enough to show the whole overview. */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class RecorderTest {

    /**
     * The rule gives each test its own AppDriver, and every helper reaches the screen in front
     * (driver.top) and the backend through it.
     */
    @get:Rule
    val driver = AppDriver()


    /** Clicks the last list row (or the view itself) that shows [text] and passes [row]. */
    private fun click(text: String, row: (View) -> Boolean = { true }) {
        // Takes every shown TextView whose text equals [text] exactly and turns each into its
        // clickable ancestor. It clicks the last one that [row] accepts; last() throws
        // NoSuchElementException when none does, which fails the test.
        driver.views(driver.top.window.decorView).filterIsInstance<TextView>().filter { it.text.toString() == text && it.isShown }.map {
            var v: View = it
            // Climbs until the parent is a RecyclerView (v is then a list row), or the parent is
            // not a View (v is the root), or v has its own click listener, whichever comes first.
            // For example, a title text inside a row climbs up to the row.
            while (v.parent !is RecyclerView && v.parent is View && !v.hasOnClickListeners()) v = v.parent as View
            v
        }.last(row).performClick()
        // Thirty rounds let the click's navigation and any backend call finish before the caller
        // reads texts.
        driver.settle(30)
    }

    /**
     * Appends one recording to the account's recordings array, which withArray creates if it is
     * absent. The id is the jobId as text. Episodes pass their series job's jobId as [parent], as
     * the series seeds below do, and single recordings keep the default 0.
     */
    private fun recording(acc: ObjectNode, jobId: Int, name: String, start: Long, parent: Int = 0) {
        acc.withArray("recordings").addObject().put("id", "$jobId").put("start", start).put("dur", 1800).put("pRat", 0)
            .put("name", name).put("jobId", jobId).put("chId", 1).put("chName", "one").put("parentId", parent)
            .put("prefix", 0).put("postfix", 0).put("watched", 0).putNull("series")
    }

    /** Seeds a past, a coming and a series recording (one episode), then opens the recorder. */
    private fun recorder(seed: Boolean = true): Activity {
        // All start times are offsets from this moment. Minus 7_200_000 ms is two hours ago and
        // plus 7_200_000 is two hours ahead, so one single recording is past and one is still to
        // come.
        val now = System.currentTimeMillis()
        // With seed false nothing is added here, so the account holds only its own data plus
        // whatever the test seeded itself.
        if (seed) driver.backend.update("100001") { acc ->
            recording(acc, 9001, "Past show", now - 7_200_000)
            recording(acc, 9002, "Coming show", now + 7_200_000)
            // Series job 9100 is for season 2, and its episode 9101 below points to it through
            // parentId 9100.
            acc.withArray("seriesJobs").addObject().put("jobId", 9100).put("chId", 1).put("chName", "one").put("seriesId", 5)
                .put("season", 2).put("name", "Serial").put("created", now)
            // Episode 9101 started an hour ago, so the series has one recorded episode; the series
            // object is then added to that last array entry.
            recording(acc, 9101, "Serial", now - 3_600_000, 9100)
            (acc.withArray("recordings").last() as ObjectNode).putObject("series").put("id", 5).put("relay", 2).put("count", 1).put("numb", 1).put("name", "Serial")
        }
        // Login must follow the seeding so that the app reads the seeded account.
        driver.login()
        return driver.openTab(NavMenuItem.NavMenuType.PVR, 40)
    }

    private fun texts() = driver.visibleTexts()

    /**
     * A row filter for click(): it accepts a row holding a text like "3 recordings". This tells
     * the series row apart from a recording or episode with the same title, such as "Serial".
     */
    private val seriesRow = { row: View -> driver.views(row).any { it is TextView && Regex("\\d+ recordings").containsMatchIn(it.text) } }

    @Test
    fun theOverviewShowsSpaceScheduledSeriesAndSingleRecordings() {
        recorder()
        val t = texts()
        assertTrue(t.toString(), t.containsAll(listOf("My recorder space", "Past show", "Coming show", "Serial")))
        // The scheduled count is checked only by its prefix. The series and single counts are
        // exact: one series job, and "Past show" as the only past recording without a parent.
        assertTrue(t.toString(), t.any { it.startsWith("Scheduled recordings (") } && t.contains("Series recordings (1)") && t.contains("Recordings (1)"))
    }

    @Test
    fun showAllOpensTheList() {
        recorder()
        // More than one "Show all" can be on screen, so the row filter picks the one whose row
        // also shows the "Recordings (" header.
        click("Show all") { row -> driver.views(row).any { it is TextView && it.text.startsWith("Recordings (") } }
        driver.settle(30)
        // The overview's space heading being gone shows that the list replaced the overview.
        assertTrue(texts().toString(), texts().contains("Past show") && !texts().contains("My recorder space"))
    }

    @Test
    fun aSeriesOpensItsEpisodesBySeason() {
        recorder()
        click("Serial", seriesRow)
        assertTrue(texts().toString(), texts().contains("Season 2") && !texts().contains("My recorder space"))
    }

    @Test
    fun aRecordingOpensItsDetail() {
        recorder()
        click("Past show")
        assertTrue(texts().toString(), texts().contains("Past show") && texts().contains("Delete") && !texts().contains("My recorder space"))
        // Without a programme image the channel logo shows, padded.
        assertTrue(driver.top.findViewById<View>(R.id.programImageView).paddingLeft > 0)
    }

    @Test
    fun deleteRemovesTheRecordingAndTheBackendAgrees() {
        recorder()
        click("Past show")
        // Delete asks with a Yes dialog first and then reports with an OK dialog. Each one needs
        // settling before its button exists.
        click("Delete")
        driver.button("Yes").performClick()
        driver.settle(40)
        driver.button("OK").performClick()
        driver.settle(40)
        // The backend is checked before going back, so the deletion is known to have reached the
        // account; the list is then checked to have refreshed without the recording.
        assertFalse(driver.backend.snapshot("100001").path("recordings").any { it.path("jobId").asInt() == 9001 })
        driver.top.onBackPressed()
        driver.settle(40)
        assertFalse(texts().toString(), texts().contains("Past show"))
    }

    @Test
    fun aRecordingDeletedElsewhereMeanwhileShowsNoSuccess() {
        recorder()
        click("Past show")
        click("Delete")
        // Removes 9001 from the account between the Delete click and the Yes, so the app's delete
        // request meets a recording the backend no longer has.
        driver.backend.update("100001") { acc -> acc.withArray("recordings").let { it.remove(it.indexOfFirst { x -> x.path("jobId").asInt() == 9001 }) } }
        driver.button("Yes").performClick()
        driver.settle(40)
        // Only the absence of the success text is asserted; what shows instead is not checked.
        assertFalse(texts().toString(), texts().contains("\"Past show\" was deleted."))
    }

    /** A season goes from its header in the series' episode list, the rest of the series from the toolbar. */
    @Test
    fun aSeasonAndThenTheSeriesAreDeletedAndTheBackendAgrees() {
        // Adds a second episode, 9102, which carries relay 3 where 9101 carries 2. Deleting the
        // "Season 2" header must leave only 9102, as asserted below.
        driver.backend.update("100001") { acc ->
            recording(acc, 9102, "Serial", System.currentTimeMillis() - 1_800_000, 9100)
            (acc.withArray("recordings").last() as ObjectNode).putObject("series").put("id", 5).put("relay", 3).put("count", 1).put("numb", 1).put("name", "Serial")
        }
        recorder()
        click("Serial", seriesRow)
        fun confirm() {
            driver.button("Yes").performClick()
            driver.settle(40)
            driver.button("OK").performClick()
            driver.settle(40)
        }
        // The header row is taken as the label's direct parent, and the delete button is looked up
        // inside it.
        val season2 = driver.views(driver.top.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "Season 2" }.parent as View
        season2.findViewById<View>(R.id.headerDeleteButton).performClick()
        driver.settle(20)
        confirm()
        // Re-reads the backend on each call and lists the jobIds of every recording whose parentId
        // is 9100.
        val episodes = { driver.backend.snapshot("100001").path("recordings").filter { it.path("parentId").asInt() == 9100 }.map { it.path("jobId").asInt() } }
        assertEquals(listOf(9102), episodes())

        // Selects the menu item with id 18221 on the activity in front, then confirms with Yes and
        // OK as before.
        org.robolectric.Shadows.shadowOf(driver.top).clickMenuItem(18221)
        driver.settle(20)
        confirm()
        assertEquals(listOf<Int>(), episodes())
    }

    @Test
    fun aManualRecordingAppearsAsScheduled() {
        // No seed here, so the recording made below is the only one that can carry its name.
        recorder(seed = false)
        driver.top.findViewById<View>(R.id.fab).performClick()
        driver.settle(20)
        driver.top.findViewById<EditText>(R.id.manualRecordingTitle).setText("My manual")
        // Tomorrow, so that it is still to come when the server has it.
        driver.top.findViewById<View>(R.id.manualRecordingDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is zero-based, and updateDate expects the same, so the values pass
        // through unchanged. Adding a day also rolls the month and year over at their ends.
        val tomorrow = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, 1) }
        picker.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle(2)
        driver.top.findViewById<View>(R.id.manualRecordingSave).performClick()
        driver.settle(40)
        assertTrue(texts().toString(), texts().contains("My manual"))
        // The name must be both on screen and on the backend, so the save is known to have reached
        // the account.
        assertTrue(driver.backend.snapshot("100001").path("recordings").any { it.path("name").asText() == "My manual" })
    }

    @Test
    fun anEmptyListShowsItsEmptyText() {
        // A series job whose only episode is still to come has no recorded episodes yet.
        val now = System.currentTimeMillis()
        // Series job 9200 has only episode 9201, which starts two hours from now, so the series
        // has nothing recorded yet.
        driver.backend.update("100001") { acc ->
            acc.withArray("seriesJobs").addObject().put("jobId", 9200).put("chId", 1).put("chName", "one").put("seriesId", 6)
                .put("season", 1).put("name", "Later").put("created", now)
            recording(acc, 9201, "Later", now + 7_200_000, 9200)
        }
        recorder(seed = false)
        click("Later", seriesRow)
        assertTrue(texts().toString(), texts().contains("No episodes"))
    }
}
