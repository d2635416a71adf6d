/*
 * Supplies TvViewModelFactory instances to a Dagger graph by holding one javax.inject.Provider for
 * each of the nineteen constructor dependencies. The providers are stored when this object is
 * built, either directly or through the static create method, and no dependency is resolved at
 * that point. Each get call asks every provider for a value and hands the results, in the factory
 * constructor's parameter order, to newInstance, which calls that constructor. Whether two get
 * calls share dependency objects depends on how those providers are scoped, not on this class.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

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
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.all.UIManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * It implements dagger.internal.Factory, which extends Provider, so the graph can use it wherever
 * a Provider<TvViewModelFactory> is needed.
 */
public final class TvViewModelFactory_Factory implements Factory<TvViewModelFactory> {
  /**
   * Each field holds a provider rather than a value, which delays creating that dependency until
   * get runs.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<MovieRepository> movieRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<StreamingManager> streamingManagerProvider;

  private final Provider<UIManager> uiManagerProvider;

  private final Provider<ChromeCastPlayer> chromeCastPlayerProvider;

  private final Provider<StbPlayer> stbPlayerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  private final Provider<UtilRepository> utilRepositoryProvider;

  private final Provider<MessagesRepository> messagesRepositoryProvider;

  private final Provider<ImagesRepository> imagesRepositoryProvider;

  /**
   * It only stores the providers and never calls get on them. Building this object therefore
   * creates no dependency, so the providers can be wired before anything they supply exists.
   */
  public TvViewModelFactory_Factory(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider, Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.streamingManagerProvider = streamingManagerProvider;
    this.uiManagerProvider = uiManagerProvider;
    this.chromeCastPlayerProvider = chromeCastPlayerProvider;
    this.stbPlayerProvider = stbPlayerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.utilRepositoryProvider = utilRepositoryProvider;
    this.messagesRepositoryProvider = messagesRepositoryProvider;
    this.imagesRepositoryProvider = imagesRepositoryProvider;
  }

  /**
   * All nineteen providers are resolved on every call, left to right in argument order. If one
   * throws, the call ends before any TvViewModelFactory is built. With unscoped providers, two
   * calls yield two factories that hold different dependency objects.
   */
  @Override
  public TvViewModelFactory get() {
    return newInstance(applicationProvider.get(), rightsRepositoryProvider.get(), channelDataRepositoryProvider.get(), userRepositoryProvider.get(), programRepositoryProvider.get(), searchRepositoryProvider.get(), recordingRepositoryProvider.get(), movieRepositoryProvider.get(), providerRepositoryProvider.get(), remoteRepositoryProvider.get(), streamingManagerProvider.get(), uiManagerProvider.get(), chromeCastPlayerProvider.get(), stbPlayerProvider.get(), settingsRepositoryProvider.get(), parentalControlManagerProvider.get(), utilRepositoryProvider.get(), messagesRepositoryProvider.get(), imagesRepositoryProvider.get());
  }

  /**
   * A static route to the constructor that takes the same providers in the same order and returns
   * a new wrapper on each call.
   */
  public static TvViewModelFactory_Factory create(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<StreamingManager> streamingManagerProvider, Provider<UIManager> uiManagerProvider,
      Provider<ChromeCastPlayer> chromeCastPlayerProvider, Provider<StbPlayer> stbPlayerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<UtilRepository> utilRepositoryProvider,
      Provider<MessagesRepository> messagesRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider) {
    return new TvViewModelFactory_Factory(applicationProvider, rightsRepositoryProvider, channelDataRepositoryProvider, userRepositoryProvider, programRepositoryProvider, searchRepositoryProvider, recordingRepositoryProvider, movieRepositoryProvider, providerRepositoryProvider, remoteRepositoryProvider, streamingManagerProvider, uiManagerProvider, chromeCastPlayerProvider, stbPlayerProvider, settingsRepositoryProvider, parentalControlManagerProvider, utilRepositoryProvider, messagesRepositoryProvider, imagesRepositoryProvider);
  }

  public static TvViewModelFactory newInstance(Application application,
      RightsRepository rightsRepository, ChannelDataRepository channelDataRepository,
      UserRepository userRepository, ProgramRepository programRepository,
      SearchRepository searchRepository, RecordingRepository recordingRepository,
      MovieRepository movieRepository, ProviderRepository providerRepository,
      RemoteRepository remoteRepository, StreamingManager streamingManager, UIManager uiManager,
      ChromeCastPlayer chromeCastPlayer, StbPlayer stbPlayer, SettingsRepository settingsRepository,
      ParentalControlManager parentalControlManager, UtilRepository utilRepository,
      MessagesRepository messagesRepository, ImagesRepository imagesRepository) {
    // A plain constructor call with no checks, so whatever is passed, null included, is stored
    // unchanged in the new factory's fields.
    return new TvViewModelFactory(application, rightsRepository, channelDataRepository, userRepository, programRepository, searchRepository, recordingRepository, movieRepository, providerRepository, remoteRepository, streamingManager, uiManager, chromeCastPlayer, stbPlayer, settingsRepository, parentalControlManager, utilRepository, messagesRepository, imagesRepository);
  }
}
