/*
 * Supplies StreamingManager instances for Dagger from eleven providers: the StreamingService and
 * ChannelService APIs, six repositories, the UIManager, the ParentalControlManager and an Android
 * Context. The constructor and create only keep the providers. Each get() then reads one value
 * from each provider and hands all eleven to newInstance, which forwards them to the
 * StreamingManager constructor in its parameter order. A new StreamingManager comes back from each
 * get(), while the providers decide whether the services and repositories inside it are shared.
 */
package com.obteria.com.vanek_core.viewmodel.all;

import android.content.Context;

import com.obteria.com.vanek_core.infrastructure.ChannelService;
import com.obteria.com.vanek_core.infrastructure.StreamingService;
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.program.ProgramRepository;
import com.obteria.com.vanek_core.model.recording.RecordingRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.util.UtilRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Silences unchecked and raw-type warnings around the generic Provider fields and the calls made
 * through them.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StreamingManager_Factory implements Factory<StreamingManager> {
  // Named apiServiceProvider but typed for StreamingService; it feeds the apiService parameter,
  // which is the first argument of the StreamingManager constructor.
  private final Provider<StreamingService> apiServiceProvider;

  private final Provider<ChannelService> channelServiceProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<ProgramRepository> programRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UtilRepository> utilRepositoryProvider;

  private final Provider<UIManager> uiManagerProvider;

  private final Provider<ParentalControlManager> parentalControlManagerProvider;

  // Supplies the Context passed as the final app argument; which Context that is depends on how
  // this provider is bound.
  private final Provider<Context> appProvider;

  // The parameter order mirrors StreamingManager's constructor; each Provider has a distinct type
  // argument, so putting two in the wrong slots is a compile error rather than a silent miswiring.
  public StreamingManager_Factory(Provider<StreamingService> apiServiceProvider,
      Provider<ChannelService> channelServiceProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider, Provider<UIManager> uiManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<Context> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.channelServiceProvider = channelServiceProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.programRepositoryProvider = programRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.utilRepositoryProvider = utilRepositoryProvider;
    this.uiManagerProvider = uiManagerProvider;
    this.parentalControlManagerProvider = parentalControlManagerProvider;
    this.appProvider = appProvider;
  }

  @Override
  public StreamingManager get() {
    // Every provider is queried on each call, in constructor order, so a provider that builds new
    // objects will do so again for every StreamingManager returned here.
    return newInstance(apiServiceProvider.get(), channelServiceProvider.get(), channelDataRepositoryProvider.get(), programRepositoryProvider.get(), recordingRepositoryProvider.get(), rightsRepositoryProvider.get(), settingsRepositoryProvider.get(), utilRepositoryProvider.get(), uiManagerProvider.get(), parentalControlManagerProvider.get(), appProvider.get());
  }

  // Static entry point equivalent to the constructor, returning a factory that has not yet
  // resolved any of its dependencies.
  public static StreamingManager_Factory create(Provider<StreamingService> apiServiceProvider,
      Provider<ChannelService> channelServiceProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<ProgramRepository> programRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UtilRepository> utilRepositoryProvider, Provider<UIManager> uiManagerProvider,
      Provider<ParentalControlManager> parentalControlManagerProvider,
      Provider<Context> appProvider) {
    return new StreamingManager_Factory(apiServiceProvider, channelServiceProvider, channelDataRepositoryProvider, programRepositoryProvider, recordingRepositoryProvider, rightsRepositoryProvider, settingsRepositoryProvider, utilRepositoryProvider, uiManagerProvider, parentalControlManagerProvider, appProvider);
  }

  // Builds a StreamingManager directly from values that are already resolved, bypassing the
  // providers; the arguments go to the constructor unchanged and unchecked.
  public static StreamingManager newInstance(StreamingService apiService,
      ChannelService channelService, ChannelDataRepository channelDataRepository,
      ProgramRepository programRepository, RecordingRepository recordingRepository,
      RightsRepository rightsRepository, SettingsRepository settingsRepository,
      UtilRepository utilRepository, UIManager uiManager,
      ParentalControlManager parentalControlManager, Context app) {
    return new StreamingManager(apiService, channelService, channelDataRepository, programRepository, recordingRepository, rightsRepository, settingsRepository, utilRepository, uiManager, parentalControlManager, app);
  }
}
