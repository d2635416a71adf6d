/*
 * Assembles the core repositories and managers by hand over one Retrofit client, for view-model
 * tests against a BackendStub. Objects are fields built in dependency order. The user repository
 * with its Room database, StreamingManager and the two view-model factories are lazy, so a test
 * that never touches them never builds them. signIn must be called before any data is used: it
 * points the interceptor at the backend, sets the account's credentials and waits until channels
 * and the recording mapping have arrived. waitFor and LiveData.await run Robolectric's paused main
 * looper while polling, so posted values are delivered.
 */
package com.obteria.com.vanek_core.viewmodel

import android.app.Application
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.room.Room

import backendstub.BackendStub

import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.NetworkModule
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.remote.RemoteRepository
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.user.UserDatabase
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory

import org.robolectric.Shadows.shadowOf

/**
 * The core objects built as NetworkModule's provider methods build them, over ApplicationModule's
 * HTTP stack, talking to the backend stand-in.
 */
class CoreGraph(val app: Application, val backend: BackendStub) {
    private val module = ApplicationModule(app)
    /**
     * Shared by the HTTP client and signIn, so its domain and credentials affect every service
     * built from retrofit.
     */
    val interceptor = module.provideInterceptor()
    private val retrofit = module.provideRetrofit(module.provideHttpClient(interceptor, module.provideCache()))
    /**
     * One ChannelService instance is reused by the channel, recording, program and streaming
     * objects.
     */
    private val channelService = module.provideChannelService(retrofit)

    /**
     * The single UIManager that the managers and repositories push message boxes and PIN dialogs
     * into; tests subscribe to it here.
     */
    val uiManager = UIManager()
    val rightsRepository = RightsRepository(module.provideRightsService(retrofit), module.provideUtilService(retrofit), app)
    val settingsRepository = SettingsRepository(module.provideSettingsService(retrofit))
    val channelDataRepository = ChannelDataRepository(channelService, module.provideActionsService(retrofit), app, rightsRepository)
    val recordingRepository = RecordingRepository(app, module.provideRecordingService(retrofit), channelService, uiManager,
        channelDataRepository, rightsRepository, settingsRepository)
    val programRepository = ProgramRepository(module.provideEpgEntriesService(retrofit), channelService, channelDataRepository, recordingRepository)
    val providerRepository = ProviderRepository(module.provideProviderServiceService(retrofit), module.provideRightsService(retrofit))
    /**
     * Lazy, so the Room database named user-database is opened only when a test needs users or a
     * factory.
     */
    val userRepository by lazy {
        UserRepository(Room.databaseBuilder(app, UserDatabase::class.java, "user-database").build().userDao(),
            module.provideExecutor(), module.provideAuthorizationService(retrofit), interceptor)
    }
    val searchRepository = SearchRepository(module.provideSearchService(retrofit), module.provideActionsService(retrofit))
    val parentalControlManager = ParentalControlManager(app.applicationContext, settingsRepository, uiManager)
    /**
     * Lazy; both factories and both players are given this one instance.
     */
    val streamingManager by lazy {
        StreamingManager(module.provideStreamingService(retrofit), channelService, channelDataRepository, programRepository,
            recordingRepository, rightsRepository, settingsRepository, UtilRepository(module.provideUtilService(retrofit)),
            uiManager, parentalControlManager, app.applicationContext)
    }

    /** MobileViewModelFactory with the players, as NetworkModule.provideMobileViewModelFactory builds it. */
    val mobileViewModelFactory by lazy {
        // The two players each get their own streaming or remote service but share
        // streamingManager with the factory.
        MobileViewModelFactory(app, rightsRepository, channelDataRepository, userRepository, programRepository, searchRepository,
            recordingRepository, MovieRepository(module.provideMovieService(retrofit)), providerRepository, streamingManager, uiManager,
            ChromeCastPlayer(app, streamingManager, module.provideStreamingService(retrofit)),
            RemoteRepository(module.provideRemoteService(retrofit), module.provideActionsService(retrofit)),
            StbPlayer(app, streamingManager, module.provideRemoteService(retrofit)), settingsRepository, parentalControlManager,
            ImagesRepository(module.provideImagesService(retrofit)), MessagesRepository(module.provideMessagesService(retrofit)))
    }

    /** TvViewModelFactory as NetworkModule.provideTvViewModelFactory builds it. */
    val tvViewModelFactory by lazy {
        // Built through NetworkModule's own provider method, which takes its arguments in a
        // different order from the mobile factory's constructor.
        NetworkModule(app).provideTvViewModelFactory(rightsRepository, channelDataRepository, userRepository, programRepository,
            searchRepository, recordingRepository, MovieRepository(module.provideMovieService(retrofit)), providerRepository,
            RemoteRepository(module.provideRemoteService(retrofit), module.provideActionsService(retrofit)), streamingManager, uiManager,
            ChromeCastPlayer(app, streamingManager, module.provideStreamingService(retrofit)),
            StbPlayer(app, streamingManager, module.provideRemoteService(retrofit)), settingsRepository, parentalControlManager,
            UtilRepository(module.provideUtilService(retrofit)), MessagesRepository(module.provideMessagesService(retrofit)),
            ImagesRepository(module.provideImagesService(retrofit)))
    }

    /** Account 100001's session as a restored login leaves it: credentials, channels, recording mapping. */
    fun signIn(): CoreGraph {
        // The backend's domain is set before the credentials and the fetches, so the requests
        // below reach the running backend.
        interceptor.setInterceptor(backend.domain())
        interceptor.setAuthentication("sub-100001", "k7Qx2pLm")
        // Both fetches run in the background; nothing waits on them until waitFor.
        channelDataRepository.executeChannelFetching()
        recordingRepository.fetchRecordingMapping(0)
        // Returns once both have a value; returning this lets a test write CoreGraph(app,
        // backend).signIn().
        waitFor { channelDataRepository.tvChannels.hasValue() && recordingRepository.recordingMappingSubject.hasValue() }
        return this
    }
}

/** Runs the main looper (LiveData.postValue) until the condition holds, for at most 10 s. */
fun waitFor(condition: () -> Boolean) {
    // The deadline is 10,000 ms from now; a condition that is never true fails with
    // IllegalStateException "timed out" after roughly 500 polls of 20 ms.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Robolectric's main looper is paused, so posted work runs only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so a condition already true returns even
        // after the deadline has passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun <T> LiveData<T>.await(done: (T) -> Boolean): T {
    // A null value, or done returning false, keeps the loop waiting; the value is then read again
    // for the return.
    waitFor { value?.let(done) == true }
    return value!!
}
