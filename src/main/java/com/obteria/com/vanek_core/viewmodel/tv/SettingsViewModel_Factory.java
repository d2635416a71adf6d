/*
 * Builds SettingsViewModel instances for Dagger. get() draws one value from each of the three
 * providers at call time and passes them to the constructor as application, settings repository,
 * rights repository. create() wraps the providers in a factory, and newInstance() builds directly
 * from dependencies that are already resolved.
 */
package com.obteria.com.vanek_core.viewmodel.tv;

import android.app.Application;

import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<RightsRepository> rightsRepositoryProvider;

  public SettingsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.rightsRepositoryProvider = rightsRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // A fresh get() is made on each provider every time, so whether two view models share a
    // repository depends on how those providers are scoped.
    return new SettingsViewModel(applicationProvider.get(), settingsRepositoryProvider.get(), rightsRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<RightsRepository> rightsRepositoryProvider) {
    return new SettingsViewModel_Factory(applicationProvider, settingsRepositoryProvider, rightsRepositoryProvider);
  }

  /**
   * Skips the providers entirely, so the caller must already hold all three dependencies.
   */
  public static SettingsViewModel newInstance(Application application,
      SettingsRepository settingsRepository, RightsRepository rightsRepository) {
    return new SettingsViewModel(application, settingsRepository, rightsRepository);
  }
}
