package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import com.visualon.OSMPUtils.voSurfaceView

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shared PlayerViewModel that MobileViewModelFactory hands out, fed by StreamingManager. */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: BackendStub

    @Before fun setUp() { backend = BackendStub.start(0) }
    @After fun tearDown() = backend.stop()

    @Test
    fun aChannelRequestBecomesPlayerContent() {
        val graph = CoreGraph(app, backend).signIn()
        val playerViewModel = graph.mobileViewModelFactory.create(PlayerViewModel::class.java)
        // The player looks for its native libraries in <dataDir>/lib, as installed on a device.
        File(app.applicationInfo.dataDir, "lib").mkdirs()
        // As PlayerFragmentMobile does once its surface exists.
        playerViewModel.setupPlayer(voSurfaceView(app))

        graph.streamingManager.startChannelAction(graph.channelDataRepository.tvChannels.value!!.first { it.id == 1 })

        assertEquals("Channel One", playerViewModel.channel.await { true }.displayName)
        val url = backend.domain() + "/media/tv/one/manifest.mpd"
        waitFor { VOCommonPlayerImpl.lastOpened()?.openedURL == url }
        playerViewModel.isPlaying.await { it }
    }
}
