/*
 * Dagger module that builds the app's object graph around one Application. It creates a Room user
 * database when the module is constructed, then wires repositories, managers, cast and set-top-box
 * players, and the two view-model factories from service and helper bindings the component
 * supplies. Every provider is @Singleton, so within one component each type is created once, and
 * the same UIManager, StreamingManager and repositories are shared by everything that depends on
 * them. Dagger always builds a type after its dependencies. For example, rights and settings
 * repositories and UIManager come before recordings, recordings before programs, programs before
 * streaming, and streaming before the players.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.app.Application

import androidx.room.Room

import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.AuthorizationService
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.EpgEntriesService
import com.obteria.com.vanek_core.infrastructure.ImagesService
import com.obteria.com.vanek_core.infrastructure.MessagesService
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UtilService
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
import com.obteria.com.vanek_core.model.user.UserDao
import com.obteria.com.vanek_core.model.user.UserDatabase
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.utils.ChromeCastPlayer
import com.obteria.com.vanek_core.utils.StbPlayer
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.factory.TvViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.AuthorizationManager

import dagger.Module
import dagger.Provides

import java.util.concurrent.Executor

import javax.inject.Singleton

/**
 * The services, Executor, CustomInterceptor, SearchRepository and Application are used as
 * parameters but not provided by this module, so the component must bind them through another
 * module. The constructor's application is kept as a property and used directly by most providers.
 */
@Module
class NetworkModule(val application: Application) {

    /**
     * Built once in the constructor under the file name "user-database". Holding it in a field
     * means the provider below returns this exact instance instead of building a new one per call.
     */
    private val userDb = Room.databaseBuilder(
        application,
        UserDatabase::class.java, "user-database"
    ).build()

    @Provides
    @Singleton
    internal fun provideUserDatabase(application: Application): UserDatabase {
        // Returns the field rather than building from the parameter, so the database belongs to
        // this module object and @Singleton only caches that same reference.
        return userDb
    }

    @Provides
    @Singleton
    internal fun provideUserDao(database: UserDatabase): UserDao {
        // The DAO is taken from the singleton database, so all user queries go through the one
        // Room instance.
        return database.userDao()
    }

    @Provides
    @Singleton
    internal fun provideUserRepository(
        userDao: UserDao,
        executor: Executor,
        apiService: AuthorizationService,
        interceptor: CustomInterceptor
    ): UserRepository {
        // The same CustomInterceptor binding is also passed to AuthorizationManager and
        // LaunchViewModel. Whether they all see one interceptor instance depends on how the
        // component scopes that binding.
        return UserRepository(userDao, executor, apiService, interceptor)
    }

    @Provides
    @Singleton
    internal fun provideProgramRepository(
        apiService: EpgEntriesService,
        channelsService: ChannelService,
        channelDataRepository: ChannelDataRepository,
        recordingRepository: RecordingRepository
    ): ProgramRepository {
        // Requesting ProgramRepository forces ChannelDataRepository and RecordingRepository to be
        // built first, since it sits above both.
        return ProgramRepository(apiService, channelsService, channelDataRepository, recordingRepository)
    }

   //VM Factories

    @Provides
    @Singleton
    internal fun provideMobileViewModelFactory(
        rightsRepository: RightsRepository,
        channelDataRepository: ChannelDataRepository,
        userRepository: UserRepository,
        programRepository: ProgramRepository,
        searchRepository: SearchRepository,
        recordingRepository: RecordingRepository,
        movieRepository: MovieRepository,
        providerRepository: ProviderRepository,
        streamingManager: StreamingManager,
        uiManager: UIManager,
        chromeCastPlayer: ChromeCastPlayer,
        remoteRepository: RemoteRepository,
        stbPlayer: StbPlayer,
        settingsRepository: SettingsRepository,
        parentalControlManager: ParentalControlManager,
        imagesRepository: ImagesRepository,
        messagesRepository: MessagesRepository
    ): MobileViewModelFactory {
        // Arguments are positional and must follow the factory constructor's order. Application
        // here is the module's field, not an injected binding. Every input is a singleton, so view
        // models made by this factory share repository and manager instances with each other and
        // with those from the TV factory.
        return MobileViewModelFactory(
            application,
            rightsRepository,
            channelDataRepository,
            userRepository,
            programRepository,
            searchRepository,
            recordingRepository,
            movieRepository,
            providerRepository,
            streamingManager,
            uiManager,
            chromeCastPlayer,
            remoteRepository,
            stbPlayer,
            settingsRepository,
            parentalControlManager,
            imagesRepository,
            messagesRepository
        )
    }

    /**
     * Takes UtilRepository on top of the mobile factory's inputs. It lists RemoteRepository,
     * MessagesRepository and ImagesRepository in different positions, so each call must be checked
     * against its own constructor rather than copied from the other.
     */
    @Provides
    @Singleton
    internal fun provideTvViewModelFactory(
        rightsRepository: RightsRepository,
        channelDataRepository: ChannelDataRepository,
        userRepository: UserRepository,
        programRepository: ProgramRepository,
        searchRepository: SearchRepository,
        recordingRepository: RecordingRepository,
        movieRepository: MovieRepository,
        providerRepository: ProviderRepository,
        remoteRepository: RemoteRepository,
        streamingManager: StreamingManager,
        uiManager: UIManager,
        chromeCastPlayer: ChromeCastPlayer,
        stbPlayer: StbPlayer,
        settingsRepository: SettingsRepository,
        parentalControlManager: ParentalControlManager,
        utilRepository: UtilRepository,
        messagesRepository: MessagesRepository,
        imagesRepository: ImagesRepository
    ): TvViewModelFactory {
        return TvViewModelFactory(
            application,
            rightsRepository,
            channelDataRepository,
            userRepository,
            programRepository,
            searchRepository,
            recordingRepository,
            movieRepository,
            providerRepository,
            remoteRepository,
            streamingManager,
            uiManager,
            chromeCastPlayer,
            stbPlayer,
            settingsRepository,
            parentalControlManager,
            utilRepository,
            messagesRepository,
            imagesRepository
        )
    }

    //End VM Factories

    @Provides
    @Singleton
    internal fun provideMovieRepository(apiService: MovieService): MovieRepository {
        // Depends only on MovieService, so it has no ordering ties to the other repositories.
        return MovieRepository(apiService)
    }

    /**
     * Unlike most providers here, Application arrives as a graph parameter rather than from the
     * module field. UIManager, ChannelDataRepository, RightsRepository and SettingsRepository must
     * exist first. None of them depends back on recordings, which keeps the graph free of cycles;
     * Dagger rejects a cycle at compile time.
     */
    @Provides
    @Singleton
    internal fun provideRecordingRepository(
        application: Application,
        apiService: RecordingsService,
        channelsService: ChannelService,
        uiManager: UIManager,
        channelDataRepository: ChannelDataRepository,
        rightsRepository: RightsRepository,
        settingsRepository: SettingsRepository
    ): RecordingRepository {
        return RecordingRepository(application, apiService, channelsService, uiManager, channelDataRepository, rightsRepository, settingsRepository)
    }

    @Provides
    @Singleton
    internal fun provideChannelDataRepository(apiService: ChannelService,
                                              actionsService: ActionsService,
                                              rightsRepository: RightsRepository): ChannelDataRepository {
        // RightsRepository needs only services and the application, so channel data is among the
        // earliest repositories built.
        return ChannelDataRepository(apiService, actionsService, application, rightsRepository)
    }

    @Provides
    @Singleton
    internal fun provideAuthorizationManager(
        userRepository: UserRepository,
        interceptor: CustomInterceptor
    ): AuthorizationManager {
        // AuthorizationManager wraps the singleton UserRepository, so its view of the user is the
        // same one LaunchViewModel and the factories get.
        return AuthorizationManager(userRepository, interceptor)
    }

    @Provides
    @Singleton
    internal fun provideLaunchModule(
        rightsRepository: RightsRepository,
        userRepository: UserRepository,
        providerRepository: ProviderRepository,
        recordingRepository: RecordingRepository,
        channelDataRepository: ChannelDataRepository,
        interceptor: CustomInterceptor
    ): LaunchViewModel {
        // Constructed directly and scoped as a singleton, so every injection point in the
        // component gets this same LaunchViewModel instance for the component's lifetime.
        return LaunchViewModel(application, rightsRepository, userRepository, providerRepository,
            recordingRepository, channelDataRepository, interceptor)
    }

    @Provides
    @Singleton
    internal fun provideStreamingManager(
        apiService: StreamingService,
        channelsService: ChannelService,
        channelDataRepository: ChannelDataRepository,
        programRepository: ProgramRepository,
        recordingRepository: RecordingRepository,
        rightsRepository: RightsRepository,
        settingsRepository: SettingsRepository,
        utilRepository: UtilRepository,
        uiManager: UIManager,
        parentalControlManager: ParentalControlManager
    ): StreamingManager {
        // The widest consumer in the module: it needs the program, recording, channel, rights,
        // settings and util repositories plus UIManager and ParentalControlManager, so asking for
        // it builds most of the graph. It receives the application context rather than the
        // Application.
        return StreamingManager(apiService, channelsService, channelDataRepository,
            programRepository, recordingRepository, rightsRepository, settingsRepository,
            utilRepository, uiManager, parentalControlManager, application.applicationContext)
    }

    @Provides
    @Singleton
    internal fun provideChromeCastPlayer(
        streamingManager: StreamingManager,
        apiService: StreamingService
    ): ChromeCastPlayer {
        // Both players receive the single StreamingManager instance, so cast and set-top-box
        // playback work through the same manager.
        return ChromeCastPlayer(application.applicationContext, streamingManager, apiService)
    }

    @Provides
    @Singleton
    internal fun provideStbPlayer(
        streamingManager: StreamingManager,
        apiService: RemoteService
    ): StbPlayer {
        // Uses RemoteService where the cast player uses StreamingService.
        return StbPlayer(application.applicationContext, streamingManager, apiService)
    }

    @Provides
    @Singleton
    internal fun provideUIManager(): UIManager {
        // Has no dependencies. As a singleton, this one UIManager is shared by
        // RecordingRepository, StreamingManager, ParentalControlManager and both factories.
        return UIManager()
    }


    @Provides
    @Singleton
    internal fun provideRightsRepository(
        rightsService: RightsService,
        utilService: UtilService
    ): RightsRepository {
        // Gets the module's application directly, plus RightsService and UtilService; several
        // other repositories depend on it.
        return RightsRepository(rightsService, utilService, application)
    }

    @Provides
    @Singleton
    internal fun provideProviderRepository(
        apiService: ProviderService,
        rightsService: RightsService
    ): ProviderRepository {
        // Receives RightsService itself rather than RightsRepository.
        return ProviderRepository(apiService, rightsService)
    }

    @Provides
    @Singleton
    internal fun provideRemoteRepository(
        apiService: RemoteService,
        actionsService: ActionsService
    ): RemoteRepository {
        // Combines RemoteService with ActionsService, which ChannelDataRepository also receives.
        return RemoteRepository(apiService, actionsService)
    }

    @Provides
    @Singleton
    internal fun provideSettingsRepository(
        apiService: SettingsService
    ): SettingsRepository {
        // The single SettingsRepository is what RecordingRepository, StreamingManager,
        // ParentalControlManager and the factories all read from.
        return SettingsRepository(apiService)
    }

    @Provides
    @Singleton
    internal fun provideUtilRepository(
        apiService: UtilService
    ): UtilRepository {
        // Shared by StreamingManager and the TV factory; the mobile factory does not take it.
        return UtilRepository(apiService)
    }


    @Provides
    @Singleton
    internal fun provideParentalControlManager(
        settingsRepository: SettingsRepository,
        uiManager: UIManager
    ): ParentalControlManager {
        // Built from the same SettingsRepository and UIManager singletons that StreamingManager
        // receives, and given the application context.
        return ParentalControlManager(application.applicationContext, settingsRepository, uiManager)
    }

    @Provides
    @Singleton
    internal fun provideMessagesRepository(
        messagesApi: MessagesService
    ): MessagesRepository {
        // Wraps only MessagesService; within this module only the two view-model factories consume
        // it.
        return MessagesRepository(messagesApi)
    }

    @Provides
    @Singleton
    internal fun provideImagesRepository(
        imagesService: ImagesService
    ): ImagesRepository {
        // Wraps only ImagesService and, like the messages repository, is injected here only into
        // the two factories.
        return ImagesRepository(imagesService)
    }

}
