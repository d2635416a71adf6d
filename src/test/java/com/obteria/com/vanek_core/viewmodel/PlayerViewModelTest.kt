/*
 * Drives the mobile PlayerViewModel through StreamingManager against a BackendStub, and checks
 * four things: which manifest URL the VisualOn player opens, how the position advances, how
 * play/pause, seeking and a recording's resume point behave, and how set-top box playback follows
 * the box. setUp signs a CoreGraph in, takes the view model from its mobile factory, and calls
 * setupPlayer before openPlayer. Each test then starts content and polls with waitFor or await
 * until the view model or the player reports the expected state.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.fasterxml.jackson.databind.node.ObjectNode

import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE
import com.visualon.OSMPUtils.voSurfaceView

import java.io.File

import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shared PlayerViewModel that MobileViewModelFactory hands out, fed by StreamingManager, on the VisualOn stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: BackendStub
    private lateinit var graph: CoreGraph
    private lateinit var vm: PlayerViewModel

    @Before fun setUp() {
        // A new backend for each test, so one test's updates to its state never reach another.
        backend = BackendStub.start(0)
        // The channel list must already be loaded here, because playChannelOne reads
        // tvChannels.value with !!.
        graph = CoreGraph(app, backend).signIn()
        vm = graph.mobileViewModelFactory.create(PlayerViewModel::class.java)
        // The player looks for its native libraries in <dataDir>/lib, as installed on a device.
        File(app.applicationInfo.dataDir, "lib").mkdirs()
        // As PlayerFragmentMobile does once its surface exists.
        vm.setupPlayer(voSurfaceView(app))
        vm.openPlayer()
    }
    /**
     * Only the backend is stopped; stored preferences are left as they are.
     */
    @After fun tearDown() = backend.stop()

    /**
     * Starts the channel with id 1, then waits three times in order: for its name, for the player
     * to open that channel's manifest under the backend's domain, and for isPlaying to turn true.
     */
    private fun playChannelOne() {
        graph.streamingManager.startChannelAction(graph.channelDataRepository.tvChannels.value!!.first { it.id == 1 })
        // await { true } accepts the first channel the view model emits.
        assertEquals("Channel One", vm.channel.await { true }.displayName)
        waitFor { VOCommonPlayerImpl.lastOpened()?.openedURL == backend.domain() + "/media/tv/one/manifest.mpd" }
        vm.isPlaying.await { it }
    }

    /**
     * Null until seek bar data has arrived.
     */
    private fun position() = vm.streamSeekBarData.value?.positionDate

    @Test
    fun aChannelPlaysTheBackendsUrlAndPausesAndResumes() {
        playChannelOne()
        waitFor { position() != null }
        val first = position()!!
        // The position must pass the first sample by more than 500 ms, which proves playback is
        // advancing before the pause is tried.
        waitFor { position()!!.isAfter(first.plusMillis(500)) }

        // Each call flips the state; the test waits for both the player state and isPlaying before
        // the second call.
        vm.togglePlayPause(null)
        vm.playerState.await { it == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED }
        vm.isPlaying.await { !it }
        vm.togglePlayPause(null)
        vm.playerState.await { it == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING }
        vm.isPlaying.await { it }
    }

    /** A seek far back on live TV stops at the running programme's start. */
    @Test
    fun aSeekIsClampedToTheProgramme() {
        playChannelOne()
        val program = vm.program.await { true }
        waitFor { position() != null }
        // -24 * 3600 = -86400 seconds, a full day back, which is further than any running
        // programme reaches.
        vm.seekButtonClicked(null, -24 * 3600)
        // The programme start is a java.util.Date (.time) and the seek target a DateTime
        // (.millis), so both are compared in epoch milliseconds.
        assertEquals(program.startDate.time, vm.seekPositionDate.value!!.seekDatePosition!!.millis)
    }

    @Test
    fun aRecordingStartsAtItsSavedPosition() {
        val recordings = RecordingViewModel(graph.recordingRepository, graph.channelDataRepository)
        // Channel 1, starting two hours ago and lasting 3600 seconds, so the recording has already
        // ended. The await only waits until loading is over and does not require success.
        recordings.addManualRecording(1, "Home Video", DateTime.now().minusHours(2), 3600).await { it.status != Resource.Status.LOADING }
        // Sets watched = 600 on every recording in contract 100001's backend state, so the reload
        // returns it as the saved position.
        backend.update("100001") { it.withArray("recordings").forEach { r -> (r as ObjectNode).put("watched", 600) } }
        recordings.loadRecordings()
        // single() requires exactly one recording in the list; first takes the Recording out of
        // its pair.
        val recording: Recording = recordings.singleRecordings.await { it.status == Resource.Status.SUCCESS }.data!!.single().first
        assertEquals(600, recording.watchedSeconds)

        graph.streamingManager.startRecordingAction(recording, true)
        waitFor { VOCommonPlayerImpl.lastOpened()?.openedURL == backend.domain() + "/media/recording/${recording.jobId}/manifest.mpd" }
        vm.isPlaying.await { it }
        val at = VOCommonPlayerImpl.lastOpened()!!.position
        // 600 seconds is 600_000 ms; the upper bound of 610_000 allows up to ten seconds of play
        // before the position is read.
        assertTrue("position $at", at in 600_000L..610_000L)
    }

    /** On a set-top box the channel is started on the box, and the app follows what the box reports. */
    @Test
    fun theStbPlayerStartsTheChannelOnTheBoxAndFollowsIt() {
        playChannelOne()
        // Switches a player that is already playing channel one over to the box. The waitFor below
        // polls the backend until the first device's stream reports channel 1.
        vm.setupStbPlayer(RemoteDevice("STB-0001", "Living room box", 0, remoteAllowed = true))
        waitFor { backend.snapshot("100001").path("devices")[0].path("stream").path("channelId").asInt() == 1 }

        // The box is zapped by its own remote: the app's content follows.
        backend.update("100001") { (it.path("devices")[0].path("stream") as ObjectNode).put("channelId", 2) }
        // The safe cast yields null for content that is not TV, so waitFor keeps polling instead
        // of failing.
        waitFor { (graph.streamingManager.streamContentSubject.value as? StreamingContentTypeTv)?.channel?.id == 2 }
    }
}
