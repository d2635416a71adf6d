/*
 * Builds ProviderRepository objects for Dagger: the factory keeps one provider for the
 * ProviderService and one for the RightsService. Each get() reads both and passes them to
 * newInstance, while create and newInstance let callers build the factory or the repository
 * directly.
 */
package com.obteria.com.vanek_core.model.provider;

import com.obteria.com.vanek_core.infrastructure.ProviderService;
import com.obteria.com.vanek_core.infrastructure.RightsService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProviderRepository_Factory implements Factory<ProviderRepository> {
  private final Provider<ProviderService> apiServiceProvider;

  private final Provider<RightsService> rightsServiceProvider;

  public ProviderRepository_Factory(Provider<ProviderService> apiServiceProvider,
      Provider<RightsService> rightsServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.rightsServiceProvider = rightsServiceProvider;
  }

  @Override
  public ProviderRepository get() {
    // Both services are fetched at the moment of each call, so whether repeated calls share them
    // depends on how those providers are bound.
    return newInstance(apiServiceProvider.get(), rightsServiceProvider.get());
  }

  public static ProviderRepository_Factory create(Provider<ProviderService> apiServiceProvider,
      Provider<RightsService> rightsServiceProvider) {
    return new ProviderRepository_Factory(apiServiceProvider, rightsServiceProvider);
  }

  public static ProviderRepository newInstance(ProviderService apiService,
      RightsService rightsService) {
    return new ProviderRepository(apiService, rightsService);
  }
}
