/*
 * Builds every ViewModel that the TV screens request, all from one shared set of repositories,
 * managers and players. The injected constructor stores nineteen dependencies. create then tests
 * the requested class against a fixed chain of thirty-three candidates and constructs the first
 * one that fits, giving it only the dependencies its constructor takes. The factory keeps no
 * cache, so every call returns a new instance, but all instances built by one factory receive the
 * same dependency objects. A class that matches no candidate ends in an IllegalArgumentException.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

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
import com.obteria.com.vanek_core.model.util.UtilRepository;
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
import com.obteria.com.vanek_core.viewmodel.tv.BaseDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ChannelListViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ContextMenuViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.HeaderViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.MenuViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramDetailScreenViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramListViewModelV2;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramPerChannelViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ProgramPerChannelViewModelV2;
import com.obteria.com.vanek_core.viewmodel.tv.RadioViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.RecordingDetailScreenViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.RecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.RemoteDeviceViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.SearchViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.SettingsViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.SharedPlayerViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.SharedProgramDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.TvContextMenuViewModel;

import javax.inject.Inject;

/**
 * As a ViewModelProvider.Factory, create is called only when the requesting ViewModelStore has no
 * instance for the key yet. That store then keeps the returned ViewModel across configuration
 * changes, so this factory is not asked again for that owner.
 */
public class TvViewModelFactory implements ViewModelProvider.Factory {
    private final RightsRepository rightsRepository;
    private final UserRepository userRepository;
    /**
     * Passed only to SearchViewModel.
     */
    private final SearchRepository searchRepository;
    private final RecordingRepository recordingRepository;
    private final ProgramRepository programRepository;
    private final ChannelDataRepository channelDataRepository;
    /**
     * The Application goes to 19 of the 33 candidates, and it is always their first constructor
     * argument. It is application-scoped, so holding it does not keep any Activity alive.
     */
    private final Application application;
    /**
     * Used by the four movie ViewModels, each of which takes it as its only argument.
     */
    private final MovieRepository movieRepository;
    private final ProviderRepository providerRepository;
    /**
     * Passed only to MainViewModel.
     */
    private final ImagesRepository imagesRepository;
    /**
     * Shared by MainViewModel and RemoteDeviceViewModel.
     */
    private final RemoteRepository remoteRepository;
    private final SettingsRepository settingsRepository;
    /**
     * Passed to more candidates than any other manager. The screens that stream, list programs or
     * show context menus all receive this one object.
     */
    private final StreamingManager streamingManager;
    private final UIManager uiManager;
    /**
     * Together with stbPlayer, this reaches only PlayerViewModel, as its last two arguments.
     */
    private final ChromeCastPlayer chromeCastPlayer;
    private final StbPlayer stbPlayer;
    /**
     * Shared by PlayerViewModel and ParentalControlViewModel, so both work on one manager object.
     */
    private final ParentalControlManager parentalControlManager;
    /**
     * Passed only to MenuViewModel.
     */
    private final UtilRepository utilRepository;
    /**
     * Passed only to MessagesViewModel.
     */
    private final MessagesRepository messagesRepository;

    /**
     * The DI graph builds this factory through this constructor, and
     * TvViewModelFactory_Factory.newInstance passes arguments to it by position in this order.
     * Every parameter has a distinct type, so reordering here without matching the caller fails to
     * compile rather than silently swapping dependencies.
     */
    @Inject
    public TvViewModelFactory(Application application,
                              RightsRepository rightsRepository,
                              ChannelDataRepository channelDataRepository,
                              UserRepository userRepository,
                              ProgramRepository programRepository,
                              SearchRepository searchRepository,
                              RecordingRepository recordingRepository,
                              MovieRepository movieRepository,
                              ProviderRepository providerRepository,
                              RemoteRepository remoteRepository,
                              StreamingManager streamingManager,
                              UIManager uiManager,
                              ChromeCastPlayer chromeCastPlayer,
                              StbPlayer stbPlayer,
                              SettingsRepository settingsRepository,
                              ParentalControlManager parentalControlManager,
                              UtilRepository utilRepository,
                              MessagesRepository messagesRepository,
                              ImagesRepository imagesRepository) {
        // Fields are assigned by name, so the parameter order can differ from the field
        // declaration order without effect. Nothing is validated, so null arguments are stored as
        // given.
        this.application = application;
        this.rightsRepository = rightsRepository;
        this.channelDataRepository = channelDataRepository;
        this.userRepository = userRepository;
        this.programRepository = programRepository;
        this.searchRepository = searchRepository;
        this.recordingRepository = recordingRepository;
        this.movieRepository = movieRepository;
        this.providerRepository = providerRepository;
        this.remoteRepository = remoteRepository;
        this.streamingManager = streamingManager;
        this.uiManager = uiManager;
        this.chromeCastPlayer = chromeCastPlayer;
        this.stbPlayer = stbPlayer;
        this.settingsRepository = settingsRepository;
        this.parentalControlManager = parentalControlManager;
        this.utilRepository = utilRepository;
        this.messagesRepository = messagesRepository;
        this.imagesRepository = imagesRepository;
    }

    /**
     * The chain is walked top to bottom. isAssignableFrom(X.class) is true when the requested
     * class is X or a supertype of X, so a request for a supertype shared by several candidates
     * gets whichever comes first, and reordering branches can change that result. Example: asking
     * for MainViewModel.class matches the first test and returns at once, while an unlisted class
     * fails all 33 tests. The (T) casts are unchecked, and the passing test is what guarantees the
     * object is assignable to modelClass.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MainViewModel.class)) {
            // MainViewModel takes nine arguments and is the only consumer of imagesRepository.
            return (T) new MainViewModel(
                    application, rightsRepository, channelDataRepository, userRepository, providerRepository, remoteRepository, imagesRepository, settingsRepository, uiManager
            );
        } else if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            return (T) new SearchViewModel(
                    application, searchRepository, channelDataRepository, programRepository, recordingRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(MenuViewModel.class)) {
            // MenuViewModel also takes nine arguments and is the only consumer of utilRepository.
            return (T) new MenuViewModel(
                    application, rightsRepository, streamingManager, providerRepository, settingsRepository, programRepository, recordingRepository, channelDataRepository, utilRepository
            );
        } else if (modelClass.isAssignableFrom(ProgramViewModel.class)) {
            return (T) new ProgramViewModel(
                    application, programRepository, channelDataRepository, recordingRepository, streamingManager
            );
        } else if (modelClass.isAssignableFrom(SharedProgramDetailViewModel.class)) {
            // Built with no arguments, as are SharedProgramViewModel and SharedRecordingViewModel
            // further down, so nothing from this factory reaches them.
            return (T) new SharedProgramDetailViewModel();
        } else if (modelClass.isAssignableFrom(ContextMenuViewModel.class)) {
            // The three arguments are a subset of those given to TvContextMenuViewModel below,
            // which adds application and providerRepository.
            return (T) new ContextMenuViewModel(
                    streamingManager, recordingRepository, uiManager
            );
        } else if (modelClass.isAssignableFrom(ChannelDataViewModel.class)) {
            return (T) new ChannelDataViewModel(
                    channelDataRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(ChannelListViewModel.class)) {
            return (T) new ChannelListViewModel(
                    application, channelDataRepository, programRepository, streamingManager, providerRepository, uiManager
            );
        } else if (modelClass.isAssignableFrom(ConnectViewModel.class)) {
            // Together with MainViewModel, this is the only consumer of userRepository.
            return (T) new ConnectViewModel(
                    application, userRepository
            );
        } else if (modelClass.isAssignableFrom(MovieOverviewViewModel.class)) {
            // Each movie ViewModel is matched by its own class. Their relative order matters only
            // if one of them is a supertype of another.
            return (T) new MovieOverviewViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(MovieSubsetViewModel.class)) {
            return (T) new MovieSubsetViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(MovieViewModel.class)) {
            return (T) new MovieViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(MovieDetailViewModel.class)) {
            return (T) new MovieDetailViewModel(movieRepository);
        } else if (modelClass.isAssignableFrom(ProgramDetailViewModel.class)) {
            return (T) new ProgramDetailViewModel(
                    application, streamingManager, programRepository, channelDataRepository, recordingRepository
            );
        } else if (modelClass.isAssignableFrom(ProgramPerChannelViewModel.class)) {
            // ProgramPerChannelViewModel and the V2 below get identical arguments in identical
            // order, so a constructor change in one does not carry over to the other.
            return (T) new ProgramPerChannelViewModel(
                    programRepository, channelDataRepository, streamingManager, recordingRepository
            );
        } else if (modelClass.isAssignableFrom(ProgramPerChannelViewModelV2.class)) {
            return (T) new ProgramPerChannelViewModelV2(
                    programRepository, channelDataRepository, streamingManager, recordingRepository
            );
        }  else if (modelClass.isAssignableFrom(ProgramListViewModelV2.class)) {
            // Takes the same four arguments as the per-channel ViewModels, in the same order, plus
            // providerRepository as a fifth.
            return (T) new ProgramListViewModelV2(
                    programRepository, channelDataRepository, streamingManager, recordingRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(PlayerViewModel.class)) {
            // With eleven arguments, this is the widest constructor in the chain. It is the only
            // consumer of chromeCastPlayer and stbPlayer.
            return (T) new PlayerViewModel(
                    application, uiManager, parentalControlManager, streamingManager, programRepository, channelDataRepository, recordingRepository, settingsRepository, rightsRepository, chromeCastPlayer, stbPlayer
            );
        } else if (modelClass.isAssignableFrom(EpgMatrixViewModel.class)) {
            return (T) new EpgMatrixViewModel(
                    application, programRepository, channelDataRepository, recordingRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(SharedProgramViewModel.class)) {
            return (T) new SharedProgramViewModel();
        } else if (modelClass.isAssignableFrom(SharedPlayerViewModel.class)) {
            // Takes three arguments in the order program, channel data, streaming, which differs
            // from the order used by the per-channel ViewModels.
            return (T) new SharedPlayerViewModel(
                    programRepository, channelDataRepository, streamingManager
            );
        } else if (modelClass.isAssignableFrom(RecordingViewModel.class)) {
            return (T) new RecordingViewModel(
                    recordingRepository, channelDataRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(SharedRecordingViewModel.class)) {
            return (T) new SharedRecordingViewModel();
        } else if (modelClass.isAssignableFrom(BaseDetailViewModel.class)) {
            // A request for BaseDetailViewModel.class reaches this branch only if no earlier
            // candidate is a subclass of it, because an earlier subclass would match first.
            return (T) new BaseDetailViewModel(
                    application, providerRepository
            );
        } else if (modelClass.isAssignableFrom(ProgramDetailScreenViewModel.class)) {
            // ProgramDetailViewModel above, this class and RecordingDetailScreenViewModel below
            // all take the same five arguments in the same order: application, streaming, program,
            // channel data, recording.
            return (T) new ProgramDetailScreenViewModel(
                    application, streamingManager, programRepository, channelDataRepository, recordingRepository
            );
        } else if (modelClass.isAssignableFrom(RecordingDetailScreenViewModel.class)) {
            return (T) new RecordingDetailScreenViewModel(
                    application, streamingManager, programRepository, channelDataRepository, recordingRepository
            );
        } else if (modelClass.isAssignableFrom(TvContextMenuViewModel.class)) {
            return (T) new TvContextMenuViewModel(
                    application, streamingManager, providerRepository, recordingRepository, uiManager
            );
        } else if (modelClass.isAssignableFrom(RemoteDeviceViewModel.class)) {
            return (T) new RemoteDeviceViewModel(
                    application, remoteRepository, providerRepository
            );
        } else if (modelClass.isAssignableFrom(SettingsViewModel.class)) {
            // Settings and rights data are the only repositories given here, alongside the
            // Application.
            return (T) new SettingsViewModel(
                    application, settingsRepository, rightsRepository
            );
        } else if (modelClass.isAssignableFrom(ParentalControlViewModel.class)) {
            // Receives the same parentalControlManager object as PlayerViewModel, so both use one
            // manager.
            return (T) new ParentalControlViewModel(
                    application, parentalControlManager, settingsRepository, uiManager);
        } else if (modelClass.isAssignableFrom(RadioViewModel.class)) {
            // The same five dependencies as ChannelListViewModel minus uiManager, though in a
            // different order.
            return (T) new RadioViewModel(
                    application, programRepository, channelDataRepository, streamingManager, providerRepository);
        } else if (modelClass.isAssignableFrom(HeaderViewModel.class)) {
            // Takes only the Application and no repository.
            return (T) new HeaderViewModel(
                    application);
        } else if (modelClass.isAssignableFrom(MessagesViewModel.class)) {
            // This is the last candidate. A class that fails this test reaches the final else and
            // throws IllegalArgumentException, which propagates out of the ViewModelProvider.get
            // call that asked for it.
            return (T) new MessagesViewModel(
                    application, messagesRepository, channelDataRepository, programRepository, providerRepository, streamingManager
            );
        } else
            throw new IllegalArgumentException("ViewModel Not Found");
    }
}
