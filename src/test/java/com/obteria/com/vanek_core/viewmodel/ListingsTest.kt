/*
 * Runs the program, search and recording view models against a backend that is started and signed
 * in for each test. Each view model is built directly from CoreGraph's repositories, and its
 * LiveData is waited on with await, which runs the main looper until the wanted status appears.
 * The recording test follows a full cycle: a manual recording is added and listed, then deleted
 * through a question box and a report box.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel

import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The channel, search and recorder tabs' view models, as MobileViewModelFactory creates them. */
@RunWith(RobolectricTestRunner::class)
class ListingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: BackendStub
    private lateinit var graph: CoreGraph

    /**
     * A fresh backend for each test, so data changed by one test, such as a deleted recording,
     * does not reach the next.
     */
    @Before fun setUp() { backend = BackendStub.start(0); graph = CoreGraph(app, backend).signIn() }

    @After fun tearDown() = backend.stop()

    @Test
    fun programViewModelListsWhatIsOnNow() {
        val vm = ProgramViewModel(app, graph.programRepository, graph.channelDataRepository, graph.recordingRepository, graph.streamingManager)
        vm.loadProgram()
        // Waits only until the status leaves LOADING, so an ERROR result fails at data!! instead
        // of hanging.
        val rows = vm.epgEntries.await { it.status != Resource.Status.LOADING }.data!!

        assertEquals(listOf("Channel One", "News 24", "Cinema", "Kids"), rows.map { it.first.displayName })
        val now = System.currentTimeMillis()
        // Each row's entry must be running now: start <= now < end.
        rows.forEach { (_, entry) -> assertTrue(entry!!.epg.startDate.time <= now && now < entry.epg.endDate.time) }
    }

    @Test
    fun searchViewModelFindsATitle() {
        val vm = SearchViewModel(app, graph.searchRepository, graph.channelDataRepository, graph.recordingRepository)
        // search needs the channel list, which loads in the background after construction.
        waitFor { vm.channels != null }
        vm.search("Evening News")
        val found = vm.epgEntries.await { it.status == Resource.Status.SUCCESS && it.data!!.isNotEmpty() }.data!!

        assertTrue(found.all { it.second.epg.name == "Evening News" && it.first.displayName == "Channel One" })
    }

    @Test
    fun recordingViewModelListsAndDeletes() {
        val vm = RecordingViewModel(graph.recordingRepository, graph.channelDataRepository)
        val boxes = mutableListOf<MessageBoxModel>()
        graph.uiManager.messageBoxSubject.subscribe { boxes.add(it) }
        // A manual recording on channel 1 that started two hours ago and lasts 3600 s, one hour.
        vm.addManualRecording(1, "Home Video", DateTime.now().minusHours(2), 3600).await { it.status != Resource.Status.LOADING }

        vm.loadRecordings()
        val listed = vm.singleRecordings.await { it.status == Resource.Status.SUCCESS }.data!!
        assertEquals(listOf("Home Video" to "Channel One"), listed.map { it.first.name to it.second.displayName })

        // Delete asks first; "yes" deletes on the server and reports it, and its OK reloads the list.
        vm.deleteRecording(listed[0].first)
        // The first button of the question box confirms; the report box follows in the background.
        boxes.single().buttons.first().action!!.invoke()
        waitFor { boxes.size == 2 }
        boxes[1].buttons.first().action!!.invoke()
        // The backend's stored state for account 100001 is checked directly, not through the app.
        assertEquals(0, backend.snapshot("100001").path("recordings").size())
        vm.singleRecordings.await { it.status == Resource.Status.SUCCESS && it.data!!.isEmpty() }
    }
}
