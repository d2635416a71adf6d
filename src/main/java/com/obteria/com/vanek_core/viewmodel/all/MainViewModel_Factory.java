/*
 * Supplies MainViewModel instances for Dagger from nine providers: the Application, seven
 * repositories and the UIManager. The constructor and create only store the providers, so nothing
 * is resolved until get() runs. Each get() then reads one value from every provider and hands them
 * to newInstance, which calls the MainViewModel constructor with them in the same fixed order.
 */
package com.obteria.com.vanek_core.viewmodel.all;

import android.app.Application;

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.images.ImagesRepository;
import com.obteria.com.vanek_core.model.provider.ProviderRepository;
import com.obteria.com.vanek_core.model.remote.RemoteRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Silences unchecked and raw-type warnings for the generic Provider fields and the calls made
 * through them.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  // Each field holds a provider rather than a value, so the dependency is resolved on every get()
  // and not when the factory is built.
  private final Provider<Application> applicationProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  private final Provider<ChannelDataRepository> channelDataRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<ImagesRepository> imagesRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UIManager> uiManagerProvider;

  // The providers must be passed in the same order as MainViewModel's constructor parameters; all
  // nine have distinct type arguments, so swapping two of them fails to compile rather than
  // miswiring the view model.
  public MainViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UIManager> uiManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
    this.channelDataRepositoryProvider = channelDataRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.imagesRepositoryProvider = imagesRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.uiManagerProvider = uiManagerProvider;
  }

  @Override
  public MainViewModel get() {
    // The providers are queried left to right in constructor order, so any provider whose get()
    // has side effects runs them in this sequence on every call. Because newInstance uses new, a
    // separate MainViewModel is returned each time.
    return newInstance(applicationProvider.get(), rightsRepositoryProvider.get(), channelDataRepositoryProvider.get(), userRepositoryProvider.get(), providerRepositoryProvider.get(), remoteRepositoryProvider.get(), imagesRepositoryProvider.get(), settingsRepositoryProvider.get(), uiManagerProvider.get());
  }

  public static MainViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<RightsRepository> rightsRepositoryProvider,
      Provider<ChannelDataRepository> channelDataRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<ImagesRepository> imagesRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UIManager> uiManagerProvider) {
    return new MainViewModel_Factory(applicationProvider, rightsRepositoryProvider, channelDataRepositoryProvider, userRepositoryProvider, providerRepositoryProvider, remoteRepositoryProvider, imagesRepositoryProvider, settingsRepositoryProvider, uiManagerProvider);
  }

  // Builds the view model straight from ready values, letting callers skip the providers; it adds
  // no checks, so any null argument goes unchanged into the constructor.
  public static MainViewModel newInstance(Application application,
      RightsRepository rightsRepository, ChannelDataRepository channelDataRepository,
      UserRepository userRepository, ProviderRepository providerRepository,
      RemoteRepository remoteRepository, ImagesRepository imagesRepository,
      SettingsRepository settingsRepository, UIManager uiManager) {
    return new MainViewModel(application, rightsRepository, channelDataRepository, userRepository, providerRepository, remoteRepository, imagesRepository, settingsRepository, uiManager);
  }
}
