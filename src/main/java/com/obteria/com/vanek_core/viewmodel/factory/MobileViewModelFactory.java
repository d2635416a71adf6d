/*
 * Builds every view model the app asks for through Android's ViewModelProvider.Factory contract,
 * wiring each one to the repositories and managers this factory receives by injection. Each call
 * to create walks a fixed chain of isAssignableFrom checks, and the first matching branch decides
 * what is returned. Most branches construct a fresh view model, but PlayerViewModel and
 * RemoteViewModel are built once in the constructor and the same object is handed out on every
 * request. Both of those, like all the other view models, share whatever repository and manager
 * instances were injected into this one factory object.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.images.ImagesRepository;
import com.obteria.com.vanek_core.model.messages.MessagesRepository;
import com.obteria.com.vanek_core.model.movie.MovieRepository;
import com.obteria.com.vanek_core.model.program.ProgramRepository;
import com.obteria.com.vanek_core.model.provider.ProviderRepository;
import com.obteria.com.vanek_core.model.recording.RecordingRepository;
import com.obteria.com.vanek_core.model.remote.RemoteRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.search.SearchRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.user.UserRepository;
import com.obteria.com.vanek_core.utils.ChromeCastPlayer;
import com.obteria.com.vanek_core.utils.StbPlayer;
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieOverviewViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieSubsetViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ConnectViewModel;
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.all.UIManager;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramPerChannelViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ContextMenuViewModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Under javax.inject scoping, the component holding this binding keeps one factory, so the two
 * pre-built view models below exist once per component rather than once per screen.
 */
@Singleton
public class MobileViewModelFactory implements ViewModelProvider.Factory {
    /**
     * These dependencies are stored only so that create can pass them into view model
     * constructors; none is reassigned after construction.
     */
    private final Application application;
    private final RightsRepository rightsRepository;
    private final ChannelDataRepository channelDataRepository;
    private final UserRepository userRepository;
    private final ProgramRepository programRepository;
    private final SearchRepository searchRepository;
    private final RecordingRepository recordingRepository;
    private final MovieRepository movieRepository;
    private final ProviderRepository providerRepository;
    private final StreamingManager streamingManager;
    private final UIManager uiManager;
    private final ChromeCastPlayer chromeCastPlayer;
    private final RemoteRepository remoteRepository;
    private final StbPlayer stbPlayer;
    private final SettingsRepository settingsRepository;
    private final ParentalControlManager parentalControlManager;
    private final ImagesRepository imagesRepository;
    private final MessagesRepository messagesRepository;

    /**
     * Created eagerly in the constructor and returned as-is by create, so every caller of this
     * factory instance observes and mutates the same remote and player state.
     */
    private final RemoteViewModel remoteViewModelSingleton;
    private final PlayerViewModel playerViewModelSingleton;

    /**
     * Dagger resolves each parameter by its type, and every parameter here has a different type,
     * so each slot can be bound independently.
     */
    @Inject
    public MobileViewModelFactory(Application application, RightsRepository rightsRepository,
                                  ChannelDataRepository channelDataRepository,
                                  UserRepository userRepository, ProgramRepository programRepository,
                                  SearchRepository searchRepository, RecordingRepository recordingRepository,
                                  MovieRepository movieRepository, ProviderRepository providerRepository,
                                  StreamingManager streamingManager, UIManager uiManager,
                                  ChromeCastPlayer chromeCastPlayer, RemoteRepository remoteRepository,
                                  StbPlayer stbPlayer, SettingsRepository settingsRepository,
                                  ParentalControlManager parentalControlManager, ImagesRepository imagesRepository,
                                  MessagesRepository messagesRepository) {

        this.application = application;
        this.rightsRepository = rightsRepository;
        this.channelDataRepository = channelDataRepository;
        this.userRepository = userRepository;
        this.programRepository = programRepository;
        this.searchRepository = searchRepository;
        this.recordingRepository = recordingRepository;
        this.movieRepository = movieRepository;
        this.providerRepository = providerRepository;
        this.streamingManager = streamingManager;
        this.uiManager = uiManager;
        this.chromeCastPlayer = chromeCastPlayer;
        this.remoteRepository = remoteRepository;
        this.settingsRepository = settingsRepository;
        this.stbPlayer = stbPlayer;
        this.parentalControlManager = parentalControlManager;
        // Built from the constructor parameters rather than the fields, so it does not matter that
        // imagesRepository and messagesRepository are assigned after this line.
        playerViewModelSingleton = new PlayerViewModel(application, uiManager, parentalControlManager,
                streamingManager, programRepository, channelDataRepository, recordingRepository,
                settingsRepository, rightsRepository, chromeCastPlayer, stbPlayer);
        // Shares the same streamingManager instance as the player view model built just above.
        remoteViewModelSingleton = new RemoteViewModel(remoteRepository, streamingManager);
        this.imagesRepository = imagesRepository;
        this.messagesRepository = messagesRepository;
    }

    /**
     * The unchecked casts rely on each branch returning an instance of a class that passed the
     * isAssignableFrom test for the requested type.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true when the requested class is the listed class or one of its
        // supertypes, so the first branch whose class fits wins; for a requested supertype shared
        // by several listed classes, the earliest branch decides the result.
        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            return (T) new MainViewModel(application, rightsRepository, channelDataRepository,
                    userRepository, providerRepository, remoteRepository,
                    imagesRepository, settingsRepository, uiManager);
        } else if (modelClass.isAssignableFrom(SettingsViewModel.class)) {
            return (T) new SettingsViewModel(application, rightsRepository, channelDataRepository,
                    settingsRepository);
        } else if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            return (T) new SearchViewModel(application, searchRepository, channelDataRepository,
                    recordingRepository);
        } else if (modelClass.isAssignableFrom(ProgramViewModel.class)) {
            return (T) new ProgramViewModel(application, programRepository, channelDataRepository,
                    recordingRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(ChannelDataViewModel.class)) {
            return (T) new ChannelDataViewModel(channelDataRepository, providerRepository);
        } else if (modelClass.isAssignableFrom(ConnectViewModel.class)) {
            return (T) new ConnectViewModel(application, userRepository);
        } else if (modelClass.isAssignableFrom(MovieOverviewViewModel.class)) {
            return (T) new MovieOverviewViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(MovieSubsetViewModel.class)) {
            return (T) new MovieSubsetViewModel(movieRepository);
        } else  if (modelClass.isAssignableFrom(MovieViewModel.class)) {
            return (T) new MovieViewModel(movieRepository);
        } else  if (modelClass.isAssignableFrom(MovieDetailViewModel.class)) {
            return (T) new MovieDetailViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(ProgramDetailViewModel.class)) {
            return (T) new ProgramDetailViewModel(application, programRepository,
                    channelDataRepository, recordingRepository);
        } else if (modelClass.isAssignableFrom(ProgramPerChannelViewModel.class)) {
            return (T) new ProgramPerChannelViewModel(programRepository, channelDataRepository,
                    streamingManager, recordingRepository);
        } else if  (modelClass.isAssignableFrom(PlayerViewModel.class)) {
            // Returns the instance built in the constructor instead of a new one, so a
            // ViewModelStore in any screen receives this same player object.
            return (T) playerViewModelSingleton;
        } else if  (modelClass.isAssignableFrom(PlayerSiblingViewModel.class)) {
            return (T) new PlayerSiblingViewModel(channelDataRepository);
        } else if  (modelClass.isAssignableFrom(EpgMatrixViewModel.class)) {
            return (T) new EpgMatrixViewModel(application, programRepository,
                    channelDataRepository, recordingRepository, providerRepository);
        } else if (modelClass.isAssignableFrom(SharedProgramViewModel.class)) {
            // Takes no dependencies; a new instance is made on each call, so any sharing comes
            // only from the ViewModelStore owner that caches it.
            return (T) new SharedProgramViewModel();
        } else if (modelClass.isAssignableFrom(RecordingViewModel.class)) {
            return (T) new RecordingViewModel(recordingRepository, channelDataRepository);
        } else if (modelClass.isAssignableFrom(PlayerRecordingViewModel.class)) {
            return (T) new PlayerRecordingViewModel(recordingRepository, channelDataRepository, streamingManager);
        } else if (modelClass.isAssignableFrom(SharedRecordingViewModel.class)) {
            return (T) new SharedRecordingViewModel();
        } else if (modelClass.isAssignableFrom(ContextMenuViewModel.class)) {
            return (T) new ContextMenuViewModel(streamingManager, recordingRepository, uiManager);
        } else if (modelClass.isAssignableFrom(RemoteViewModel.class)) {
            // Same pre-built instance on every request, mirroring the player branch above.
            return (T) remoteViewModelSingleton;
        } else if (modelClass.isAssignableFrom(ParentalControlViewModel.class)) {
            return (T) new ParentalControlViewModel(application, parentalControlManager,
                    settingsRepository, uiManager);
        } else if (modelClass.isAssignableFrom(MessagesViewModel.class)) {
            return (T) new MessagesViewModel(application, messagesRepository,
                    channelDataRepository, programRepository, providerRepository, streamingManager);
        }

        // Reached when no branch matches, so a new view model class must get its own branch here
        // or requesting it fails at runtime with this exception.
        throw new IllegalArgumentException("ViewModel Not Found");
    }
}
