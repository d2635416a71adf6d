package com.obteria.tvfellow

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.utils.NavMenuItem
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

/** Job tests of the player screens, from the app's start against the backend and VisualOn stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartIfNeeded::class])
class PlayerScreenTest {

    @get:Rule
    val driver = AppDriver()

    /** The view with [id] that is shown, once there is one. */
    private fun shown(activity: Activity, id: Int): View {
        val find = { driver.views(activity.window.decorView).firstOrNull { it.id == id && it.isShown } }
        until { find() != null }
        return find()!!
    }

    private fun texts(view: View) = driver.views(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Settles [rounds] times, each after a frame's time (16 ms) on the clock. */
    private fun frames(rounds: Int) = repeat(rounds) { ShadowSystemClock.advanceBy(Duration.ofMillis(16)); driver.settle(1) }

    /** Settles frame by frame until [done] holds, for at most about fifteen seconds. */
    private fun until(done: () -> Boolean) {
        repeat(300) { if (done()) return; frames(1) }
        assertTrue("timed out", done())
    }

    private val stream get() = VOCommonPlayerImpl.lastOpened()!!

    private fun playing() = VOCommonPlayerImpl.lastOpened()?.let {
        it.playerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING && it.openedURL.orEmpty().startsWith(driver.backend.domain())
    } == true

    /** Logs in as 100001 and opens the tab; the player's frames are paced from here on. */
    private fun login(tab: NavMenuItem.NavMenuType): Activity {
        driver.login()
        val main = driver.openTab(tab)
        // The player's control bindings read visibility getters that post a new value each time
        // (PlayerViewModel.getPlayPauseVisibility ...), so they bind again every frame. Robolectric
        // runs the next frame at once and its looper never idles; paused, frames come as the clock
        // moves, at a device's pace.
        ShadowChoreographer.setPaused(true)
        return main
    }

    /** On the list in front, the row showing [text]: its context button, then [action] in the sheet. */
    private fun contextAction(text: String, action: Int) {
        var row: View = driver.views(driver.top.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == text && it.isShown }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.program_overview_context_button).performClick()
        frames(2)
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
    }

    /** "Watch channel" on the channels tab; returns the player once the stand-in plays. */
    private fun watch(channel: String): PlayerActivityKotlinPiPTest {
        login(NavMenuItem.NavMenuType.EPG)
        contextAction(channel, R.id.textViewWatchChannel)
        return player()
    }

    private fun player(): PlayerActivityKotlinPiPTest {
        until { driver.top is PlayerActivityKotlinPiPTest }
        val player = driver.top as PlayerActivityKotlinPiPTest
        // Android makes the picture's surface once the player is shown; Robolectric only keeps the
        // callbacks, which are called here.
        val holder = shadowOf(driver.views(player.window.decorView).filterIsInstance<SurfaceView>().single()).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        until { playing() }
        return player
    }

    /** Taps the picture to show the controls. */
    private fun controls(player: Activity) {
        shown(player, R.id.player_root_view).performClick()
        frames(5)
    }

    @Test
    fun aWatchedChannelPlaysWithItsProgrammeAndTimesPausesAndPlays() {
        val player = watch("Channel One")
        assertEquals(driver.backend.domain() + "/media/tv/one/manifest.mpd", stream.openedURL)
        val programme = player.playerViewModel.program.value!!
        // The panel marks the playing channel's row, with its programme.
        val marked = shown(player, R.id.current_playing_channel_indicator).parent as View
        assertTrue(texts(marked).containsAll(listOf("1", programme.name)))
        // The controls show the programme's times, live; full screen also the channel's name.
        controls(player)
        shown(player, R.id.fullscreen_button).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
        driver.rotate("+land")
        val seen = driver.visibleTexts(player)
        assertTrue(seen.toString(), seen.containsAll(listOf("Channel One", "Live", programme.startTimeFormatted)))

        val toggle = shown(player, R.id.play_pause_toggle)
        assertEquals(R.drawable.ic_pause_black_24dp, shadowOf(toggle.background).createdFromResId)
        toggle.performClick()
        until { stream.playerState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED }
        frames(5)
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(shown(player, R.id.play_pause_toggle).background).createdFromResId)
        shown(player, R.id.play_pause_toggle).performClick()
        until { playing() }
    }

    @Test
    fun zappingFromThePanelSwitchesChannelAndTheTrackDialogCommitsAChoice() {
        val player = watch("Channel One")
        // News 24, number 2 in the panel's channel list.
        until { texts(player.window.decorView).contains("2") }
        var row: View = driver.views(player.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == "2" && it.isShown }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        until { stream.openedURL == driver.backend.domain() + "/media/tv/news24/manifest.mpd" && playing() }
        until { "2" in texts(shown(player, R.id.current_playing_channel_indicator).parent as View) }

        controls(player)
        shown(player, R.id.show_profile_assets_button).performClick()
        frames(5)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        until { driver.views(dialog.window!!.decorView).filterIsInstance<RadioButton>().any { it.isShown } }
        val tracks = driver.views(dialog.window!!.decorView).filterIsInstance<RadioButton>().filter { it.isShown }
        assertEquals(listOf("Auto(1080p)", "1080p", "720p", "540p", "360p", "DEU", "ENG", "Inactive", "deu"), tracks.map { it.text.toString() })
        tracks.first { it.text.toString() == "ENG" }.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        frames(2)
        assertEquals(1, stream.playingAsset.audioIndex)
    }

    @Test
    fun aRecordingResumesSeeksWithinItsLengthAndSavesItsWatchTime() {
        driver.backend.update("100001") {
            it.withArray("recordings").addObject().put("jobId", 2000).put("chId", 1).put("chName", "one").put("parentId", 0)
                .put("start", System.currentTimeMillis() - 7_200_000).put("dur", 3600).put("pRat", 0).put("name", "Home Video")
                .put("manual", true).put("prefix", 0).put("postfix", 0).put("watched", 600).putNull("id").putNull("series")
        }
        login(NavMenuItem.NavMenuType.PVR)
        contextAction("Home Video", R.id.textViewResume)
        val player = player()
        assertEquals(driver.backend.domain() + "/media/recording/2000/manifest.mpd", stream.openedURL)
        assertTrue("${stream.position}", stream.position in 600_000L..605_000L)

        controls(player)
        fun seek(button: Int, times: Int = 1): Long {
            val before = stream.position
            repeat(times) { shown(player, button).performClick() }
            until { Math.abs(stream.position - before) > 10_000 }
            return stream.position
        }
        val back = seek(R.id.replay_button_60)
        assertTrue("$back", back in 535_000L..550_000L)
        // Back past the start stops at the start.
        assertTrue(seek(R.id.replay_button_60, 10) < 5_000)
        val forward = seek(R.id.forward_button_60)
        assertTrue("$forward", forward in 60_000L..70_000L)
        // The app samples the position once a second: it plays on a moment before the close.
        until { stream.position > forward + 1_500 }

        shown(player, R.id.close_button).performClick()
        until { driver.backend.snapshot("100001").path("recordings")[0].path("watched").asInt() != 600 }
        assertTrue(driver.backend.snapshot("100001").path("recordings")[0].path("watched").asInt() in 60..70)
    }

    @Test
    fun aProtectedProgrammeAsksForThePinAndTheErrorOverlayRetries() {
        // FSK 0: every programme on Cinema (FSK 12 and up) needs the parental PIN.
        driver.backend.update("100001") { (it.path("parental") as ObjectNode).put("fsk", 0) }
        login(NavMenuItem.NavMenuType.EPG)
        contextAction("Cinema", R.id.textViewWatchChannel)
        frames(20)
        assertFalse(driver.top is PlayerActivityKotlinPiPTest)
        val pin = ShadowDialog.getLatestDialog() as AlertDialog
        until { pin.findViewById<View>(R.id.progress)!!.visibility != View.VISIBLE }
        driver.views(pin.findViewById<View>(R.id.pinContainer)!!).filterIsInstance<EditText>().forEach { it.setText("1") }
        val player = player()
        assertEquals(driver.backend.domain() + "/media/tv/cinema/manifest.mpd", stream.openedURL)

        val failed = stream
        failed.fireEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, 0, 0, null)
        val retry = shown(player, R.id.retry_button) as TextView
        assertEquals("Try again", retry.text.toString())
        assertEquals(player.getString(com.obteria.com.vanek_core.R.string.streaming_error_server),
            (shown(player, R.id.error_text) as TextView).text.toString())
        retry.performClick()
        until { stream !== failed && playing() }
        frames(5)
        assertFalse(retry.isShown)
    }

    @Test
    fun pictureInPictureHidesTheControlsAndCloseStopsTheStream() {
        val player = watch("Channel One")
        controls(player)
        player.onBackPressed()
        assertTrue(player.isInPictureInPictureMode)
        // What Android calls once the window has shrunk.
        player.onPictureInPictureModeChanged(true, player.resources.configuration)
        assertEquals(MainActivity::class.java.name, shadowOf(driver.app).nextStartedActivity?.component?.className)
        frames(5)
        assertFalse(driver.views(player.window.decorView).first { it.id == R.id.player_root_view }.isShown)
        assertTrue(playing())

        player.onPictureInPictureModeChanged(false, player.resources.configuration)
        shown(player, R.id.close_button).performClick()
        frames(5)
        assertTrue(player.isFinishing)
        assertNull(stream.openedURL)
        until { !driver.backend.snapshot("100001").has("streaming") }
    }
}
