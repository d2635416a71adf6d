/*
 * Exercises the repositories against a locally started BackendStub through the Retrofit stack that
 * ApplicationModule builds. Before each test, logIn starts a fresh backend, logs in with PIN 1234
 * and puts the returned credentials into the shared interceptor, so every later request is
 * authenticated; stop shuts the backend down afterwards. The repositories are fields built in
 * dependency order: rights and settings first, then channels, recordings and programs on top of
 * them. The tests cover login, channel and now-playing lists, a day of EPG, adding and deleting a
 * recording through message boxes, search, settings and messages.
 */
package com.obteria.com.vanek_core

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendStub
import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserDatabase
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The repositories wired as ApplicationModule and NetworkModule wire them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendPathsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val module = ApplicationModule(app)
    private val interceptor = module.provideInterceptor()
    /**
     * The interceptor goes into the HTTP client, so credentials set on it later apply to every
     * service built from this Retrofit.
     */
    private val retrofit = module.provideRetrofit(module.provideHttpClient(interceptor, module.provideCache()))
    private val uiManager = UIManager()
    private val rights = RightsRepository(module.provideRightsService(retrofit), module.provideUtilService(retrofit), app)
    private val settings = SettingsRepository(module.provideSettingsService(retrofit))
    private val channels = ChannelDataRepository(module.provideChannelService(retrofit), module.provideActionsService(retrofit), app, rights)
    private val recordings = RecordingRepository(app, module.provideRecordingService(retrofit), module.provideChannelService(retrofit),
        uiManager, channels, rights, settings)
    private val programs = ProgramRepository(module.provideEpgEntriesService(retrofit), module.provideChannelService(retrofit), channels, recordings)
    /**
     * lateinit because the backend starts in logIn, after the fields are already built.
     */
    private lateinit var stub: BackendStub

    @Before
    fun logIn() {
        stub = BackendStub.start(0)
        // The login request itself runs before any credentials are set; its result then
        // authenticates the remaining requests.
        login("1234").let { interceptor.setAuthentication(it.username, it.password) }
    }

    @After
    fun stop() = stub.stop()

    private fun login(pin: String): UserCredentials {
        // Each call builds a new Room database named user-database and gives UserRepository the
        // shared interceptor.
        val users = UserRepository(Room.databaseBuilder(app, UserDatabase::class.java, "user-database").build().userDao(),
            module.provideExecutor(), module.provideAuthorizationService(retrofit), interceptor)
        // blockingFirst returns the first value or rethrows the stream's error, which is how a
        // wrong PIN surfaces as an exception in the test below.
        return users.login(EmailLoginInfo("100001", pin, "", "Test phone", 2), stub.domain()).blockingFirst()
    }

    @Test
    fun loginAnswersTheCredentialsAndAWrongPinFails() {
        assertEquals(UserCredentials("sub-100001", "k7Qx2pLm"), login("1234"))
        // runCatching captures the thrown error, which must be Retrofit's HttpException, that is,
        // an HTTP error status rather than a network failure.
        assertTrue(runCatching { login("9999") }.exceptionOrNull() is HttpException)
    }

    @Test
    fun channelsWithWhatIsOnNow() {
        channels.fetchTvChannels().blockingGet()
        // One fetchTvChannels call fills both the TV and the radio LiveData, with ids in the order
        // the backend serves them.
        assertEquals(listOf(1, 2, 3, 4), channels.tvChannels.value!!.map { it.id })
        assertEquals(listOf(11, 12), channels.radioChannels.value!!.map { it.id })
        // Entries without a channel are dropped before the names are compared.
        val now = programs.programNow().blockingFirst().filter { it.epg.channel != null }
        assertEquals(listOf("Channel One", "News 24", "Cinema", "Kids"), now.map { it.epg.channel!!.displayName })
        // Each entry must be running now, with start <= now and an end not before now.
        now.forEach { assertTrue(it.epg.startDate.time <= System.currentTimeMillis() && !it.epg.endDate.before(Date())) }
        assertEquals(listOf(11, 12), programs.programNowRadioAsSingle().blockingGet().mapNotNull { it.epg.channel?.id })
    }

    @Test
    fun epgWindowCoversTheDayWithoutGaps() {
        channels.fetchTvChannels().blockingGet()
        val day = programs.getProgramRangeForChannel(2, Date()).blockingGet()
        // Today's local midnight; milliseconds keep the current value, so the time can lie up to a
        // second past midnight, which the <= check tolerates.
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        assertTrue(day.first().startDate <= midnight.time && day.all { it.channel?.displayName == "News 24" })
        // Neighbouring entries must touch exactly: each end equals the next start, so the day has
        // no gaps or overlaps.
        day.zipWithNext { a, b -> assertEquals(a.endDate, b.startDate) }
        // apply moves midnight in place to tomorrow's midnight, which the day's last entry must
        // reach.
        assertTrue(day.last().endDate >= midnight.apply { add(Calendar.DATE, 1) }.time)
    }

    @Test
    fun recordingIsAddedListedAndDeleted() {
        channels.fetchTvChannels().blockingGet()
        val one = channels.tvChannels.value!!.first { it.id == 1 }
        // Asks for tomorrow's range (now plus 86,400,000 ms, one day) and takes the first entry
        // starting in the future, so the recording is of a programme that has not started.
        val entry = programs.getProgramRangeForChannel(1, Date(System.currentTimeMillis() + 86_400_000L)).blockingGet()
            .first { it.startDate.after(Date()) }
        // The TestObserver records every message box the repository pushes; awaitCount(n) blocks
        // until n have arrived.
        val boxes = uiManager.messageBoxSubject.test()

        recordings.pushMessageBoxAddRecording(one, entry)
        boxes.awaitCount(1)
        assertEquals("\"${entry.name}\" will be recorded.", boxes.values()[0].message)
        val recording = recordings.loadRecordingScheduled().blockingGet().single()
        assertEquals(entry.id, recording.id)
        assertEquals(one, recording.channel)
        recordings.pushMessageBoxAddRecording(one, entry) // refused: the server's ServiceError message is shown
        boxes.awaitCount(2)
        assertEquals("This programme is already recorded.", boxes.values()[1].message)

        recordings.pushMessageBoxDeleteRecording(recording)
        boxes.awaitCount(3)
        // The delete box asks first; invoking its first button's action confirms the deletion,
        // which pushes the fourth box.
        boxes.values()[2].buttons[0].action!!.invoke()
        boxes.awaitCount(4)
        assertEquals("\"${entry.name}\" was deleted.", boxes.values()[3].message)
        assertTrue(recordings.loadRecordingScheduled().blockingGet().isEmpty())
    }

    @Test
    fun searchFindsProgrammesAndKeepsTheHistory() {
        val search = SearchRepository(module.provideSearchService(retrofit), module.provideActionsService(retrofit))
        val found = search.search("Inspector").blockingGet().programEntries!!
        // Search results carry the channel as the string "1".
        assertTrue(found.isNotEmpty() && found.all { it.epg.name == "The Inspector" && it.channel == "1" })
        // Searching records the term, so it is at the head of the history straight away.
        assertEquals("Inspector", search.getSearchHistory().blockingGet().first())
    }

    @Test
    fun settingsChangesAreReadBack() {
        // Pre- and postfix 7 and 20 are written, then must read back as prefix and postfix in that
        // order.
        assertTrue(settings.setPrePostFix(SettingsService.PrePostProxyObject(7, 20)).blockingGet().isSuccessful)
        assertEquals(listOf(7, 20), settings.prePostFix.blockingGet().let { listOf(it.prefix, it.postfix) })
        assertTrue(settings.setFskLevel(FskLevel(12, null, null)).blockingGet().isSuccessful)
        // Both the parental-control read and the FSK level list must show 12, and single() proves
        // exactly one level is marked selected.
        assertEquals(12, settings.getParentalControl(true).blockingFirst().data!!.fsk)
        assertEquals(12, settings.getFskLevels(true).blockingFirst().single { it.selected }.id)
    }

    @Test
    fun messageIsConfirmed() {
        val messages = MessagesRepository(module.provideMessagesService(retrofit))
        // Messages come back with id 2 before id 1; confirming 1 must set its confirmed flag on
        // the next fetch.
        assertEquals(listOf(2, 1), messages.getMessages().blockingGet().map { it.id })
        assertTrue(messages.confirmMessage(1).blockingGet().isSuccessful)
        assertEquals(true, messages.getMessages().blockingGet().first { it.id == 1 }.confirmed)
    }
}
