/*
 * Exercises the TV app's view models, obtained through ViewModelProvider over a private
 * ViewModelStore and the graph's tvViewModelFactory. The covered areas are the menu and its
 * widgets, general settings, QR pairing, the channel list and the recording coverflow. Each test
 * starts a new BackendStub, signs the graph in, and copies the provider's extended colours into
 * PrefManager. It then drives one view model and checks its outputs, and often the backend's
 * snapshot of contract 100001 as well. tearDown clears the store before stopping the backend.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider

import backendstub.BackendStub

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.tv.ChannelListViewModel
import com.obteria.com.vanek_core.viewmodel.tv.MenuViewModel
import com.obteria.com.vanek_core.viewmodel.tv.RecordingViewModel
import com.obteria.com.vanek_core.viewmodel.tv.RemoteDeviceViewModel
import com.obteria.com.vanek_core.viewmodel.tv.SelectableContainerSettingsItem
import com.obteria.com.vanek_core.viewmodel.tv.SelectableValueActionSettingsItem
import com.obteria.com.vanek_core.viewmodel.tv.SettingsViewModel

import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The TV app's view models, as TvViewModelFactory (from NetworkModule) creates them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TvLayerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Within one test, the store returns the same instance on repeated viewModel<T>() calls for a
     * class.
     */
    private val store = ViewModelStore()
    private lateinit var backend: BackendStub
    private lateinit var graph: CoreGraph

    /**
     * The reified type supplies the class literal, so a call needs only the type argument.
     */
    private inline fun <reified T : androidx.lifecycle.ViewModel> viewModel(): T =
        ViewModelProvider(store, graph.tvViewModelFactory)[T::class.java]

    @Before fun setUp() {
        backend = BackendStub.start(0)
        graph = CoreGraph(app, backend).signIn()
        // The session start keeps the provider's extended colours, which the TV screens read.
        PrefManager.getInstance(app).extendedColors = graph.providerRepository.getExtendedColors().blockingGet()
    }

    /**
     * store.clear() calls onCleared on every view model the test created, while the backend is
     * still up.
     */
    @After fun tearDown() { store.clear(); backend.stop() }

    @Test
    fun menuLoadsTheProviderMenusAndAWidgetGroupWithData() {
        val vm = viewModel<MenuViewModel>()
        vm.rebuildStack()
        // The menu starts out empty, so the test waits for the first non-empty emission.
        val menu = vm.menu.await { it.isNotEmpty() }
        assertEquals(listOf("TV", "Recordings", "Settings", "Log out", "Exit"), menu.map { it.name })
        // menu[2] is "Settings", per the list above.
        assertEquals(listOf("General", "Parental control"), menu[2].subItems!!.map { it.name })

        // Pushing the TV entry's widget group id into the subject is what starts the widget
        // bundles loading.
        vm.widgetGroupId.onNext(menu[0].widgetGroupId!!)
        assertEquals(1, vm.widgetBundles.await { it.data?.first?.isNotEmpty() == true }.data!!.first.size)
        // The group's "Now on TV" EPG widget and its recording-space widget.
        val (epg, channel) = vm.loadEpgWidget(Widget(widgetType = 1, timeTypeProxy = 0, channelTypeProxy = 0))
            .await { it.status == Resource.Status.SUCCESS }.data!!
        val now = System.currentTimeMillis()
        assertEquals("Channel One", channel.displayName)
        // The EPG entry must cover the current time and carry details.
        assertTrue(epg!!.startDate.time <= now && now < epg.endDate.time && epg.details != null)
        assertEquals(180000, vm.loadPvrSpaceWidget().await { it.status == Resource.Status.SUCCESS }.data!!.total)
        // A channel number entered on the remote: the last channel's index is valid.
        assertTrue(vm.checkIfNumberInputIsValid(graph.channelDataRepository.tvChannels.value!!.lastIndex))
    }

    @Test
    fun settingsTreeReadsAndChangesPrePostFix() {
        val vm = viewModel<SettingsViewModel>()
        vm.loadGeneralSettings()
        // Pre and post fix first; an SD fallback item follows where the provider offers it.
        waitFor { vm.currentItems.size >= 2 }
        // Assumes prefix and postfix are the first two items; a different order fails the cast.
        val (prefix, postfix) = vm.currentItems.take(2).map { it as SelectableContainerSettingsItem }
        // single() fails if no value is selected, or if more than one is.
        fun selected(c: SelectableContainerSettingsItem) =
            c.subitems.filterIsInstance<SelectableValueActionSettingsItem>().single { it.selected.value }.value
        // The backend's starting values for prefix and postfix.
        assertEquals(5 to 10, selected(prefix) to selected(postfix))

        vm.setCurrentItem(prefix)
        // The later check expects subitem index 7 to carry the value 7, and index 15 likewise for
        // the postfix.
        vm.performAction(prefix.subitems[7] as SelectableValueActionSettingsItem)
        waitFor { selected(prefix) == 7 }
        vm.performAction(postfix.subitems[15] as SelectableValueActionSettingsItem)
        waitFor { selected(postfix) == 15 }
        // Reading the backend snapshot shows that both choices were saved on the server, not only
        // selected in the tree.
        val saved = backend.snapshot("100001").path("settings").path("recording")
        assertEquals(7 to 15, saved.path("prefix").asInt() to saved.path("postfix").asInt())
    }

    @Test
    fun phonePairsWithTheTvToken() {
        val vm = viewModel<RemoteDeviceViewModel>()
        vm.generateQrCode()
        val token = vm.qrCodeToken.await { it.status == Resource.Status.SUCCESS }.data!!
        // The expiry countdown must be positive and at most 300.
        assertTrue(vm.qrCodeTokenExpire.await { it > 0 } <= 300)

        // The phone scans the code and logs in with it.
        graph.userRepository.login(ObteriaToken(token.id!!, "obteria", "Pixel 8"), backend.domain()).blockingFirst()
        // Emits true once a login with the generated token has succeeded.
        assertEquals(true, vm.tokenSuccessCallback.await { it })
        // The token login registered a device under the name passed to login.
        assertTrue(backend.snapshot("100001").path("devices").any { it.path("name").asText() == "Pixel 8" })
    }

    @Test
    fun channelListShowsTheCurrentProgrammes() {
        val vm = viewModel<ChannelListViewModel>()
        // Index 1 is "News 24" in the backend's channel order.
        val news = graph.channelDataRepository.tvChannels.value!![1]
        graph.streamingManager.startChannelAction(news)
        vm.getProgram()
        // Waits for an emission whose focus index is 1, the started channel; earlier emissions may
        // carry another index.
        val (rows, focused) = vm.channelWithPrograms.await { it.status == Resource.Status.SUCCESS && it.data!!.second == 1 }.data!!

        assertEquals(listOf("Channel One", "News 24", "Cinema", "Kids"), rows.map { it.first.displayName })
        val now = System.currentTimeMillis()
        // Every row must have an entry (!!), and each entry must cover the current time.
        rows.forEach { (_, entry) -> assertTrue(entry!!.epg.startDate.time <= now && now < entry.epg.endDate.time) }
        assertEquals(1, focused)
    }

    @Test
    fun recordingCoverflowListsAndDeletes() {
        // Both recordings are created through the repository before the view model exists, so its
        // first load already sees them.
        for (title in listOf("Home Video", "Garden Party"))
            graph.recordingRepository.addManualRecording(RecordingsService.ManualRecordingProxy(1, title,
                DateTime.now().minusHours(2), 3600, "", "")).blockingGet()
        val vm = viewModel<RecordingViewModel>()
        val boxes = mutableListOf<MessageBoxModel>()
        // Subscribed before the delete, so both the confirmation box and the success box are
        // captured.
        graph.uiManager.messageBoxSubject.subscribe { boxes.add(it) }
        // The channels are needed to pair each recording with its channel, which is checked below.
        waitFor { vm.channels != null }

        vm.loadContent(ProgramEntry.Epg.RecordingType.Single)
        val listed = vm.recordings.await { it.status == Resource.Status.SUCCESS }.data!!
        assertEquals(setOf("Home Video", "Garden Party"), listed.map { it.first.name }.toSet())
        assertTrue(listed.all { it.second!!.displayName == "Channel One" })

        // Delete asks first; "yes" deletes on the server, and the success box's OK reloads the coverflow.
        vm.deleteRecording(listed[0].first) { vm.loadContent(ProgramEntry.Epg.RecordingType.Single) }
        // The confirmation's first button is the "yes" that deletes on the server.
        boxes.single().buttons.first().action!!.invoke()
        waitFor { boxes.size == 2 }
        // The success box's first button runs the reload callback passed to deleteRecording.
        boxes[1].buttons.first().action!!.invoke()
        assertEquals(1, backend.snapshot("100001").path("recordings").size())
        // After the reload, only the second recording is still listed.
        assertEquals(listOf(listed[1].first.name), vm.recordings.await { it.data?.size == 1 }.data!!.map { it.first.name })
    }
}
