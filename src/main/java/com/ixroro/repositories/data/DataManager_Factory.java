package com.ixroro.repositories.data;

import com.ixroro.persistence.PrefManager;
import com.ixroro.repositories.AccountManager;
import com.ixroro.repositories.BaseNotificationManager;
import com.ixroro.repositories.UrlProvider;
import com.ixroro.repositories.assets.GetCustomPageUseCase;
import com.ixroro.repositories.assets.GetGeoMapUseCase;
import com.ixroro.repositories.assets.ModifyCustomPageUseCase;
import com.ixroro.repositories.assets.ModifyGeoMapUseCase;
import com.ixroro.repositories.config.GetEventConfigUseCase;
import com.ixroro.repositories.config.ModifyEventConfigUseCase;
import com.ixroro.repositories.person.GetPersonUseCase;
import com.ixroro.repositories.person.ModifyPersonUseCase;
import com.ixroro.repositories.preferences.GetUserPreferencesUseCase;
import com.ixroro.repositories.preferences.ModifyFiltersUseCase;
import com.ixroro.repositories.preferences.ModifyUserPreferencesUseCase;
import com.ixroro.repositories.session.GetSessionsUseCase;
import com.ixroro.repositories.session.GetUserSessionsUseCase;
import com.ixroro.repositories.session.ModifySessionsUseCase;
import com.ixroro.repositories.session.ModifyUserSessionsUseCase;
import com.ixroro.repositories.user.ModifyUserUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a DataManager from twenty dependencies, each held as a Provider so nothing is resolved
 * until get() runs.
 */
public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<BaseNotificationManager> notificationManagerProvider;

  private final Provider<PrefManager> prefManagerProvider;

  /**
   * Unlike the other fields, this name drops the Provider suffix; it still holds a Provider, and
   * get() on it yields the UrlProvider itself.
   */
  private final Provider<UrlProvider> urlProvider;

  private final Provider<GetCustomPageUseCase> getCustomPageUseCaseProvider;

  private final Provider<ModifyCustomPageUseCase> modifyCustomPageUseCaseProvider;

  private final Provider<GetEventConfigUseCase> getEventConfigUseCaseProvider;

  private final Provider<ModifyEventConfigUseCase> modifyEventConfigUseCaseProvider;

  private final Provider<GetGeoMapUseCase> getGeoMapUseCaseProvider;

  private final Provider<ModifyGeoMapUseCase> modifyGeoMapUseCaseProvider;

  private final Provider<GetPersonUseCase> getPersonUseCaseProvider;

  private final Provider<ModifyPersonUseCase> modifyPersonUseCaseProvider;

  private final Provider<GetSessionsUseCase> getSessionsUseCaseProvider;

  private final Provider<ModifySessionsUseCase> modifySessionsUseCaseProvider;

  private final Provider<GetUserSessionsUseCase> getUserSessionsUseCaseProvider;

  private final Provider<ModifyUserSessionsUseCase> modifyUserSessionsUseCaseProvider;

  private final Provider<GetUserPreferencesUseCase> getUserPreferencesUseCaseProvider;

  private final Provider<ModifyUserPreferencesUseCase> modifyUserPreferencesUseCaseProvider;

  private final Provider<ModifyFiltersUseCase> modifyFiltersUseCaseProvider;

  private final Provider<ModifyUserUseCase> modifyUserUseCaseProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get().
   */
  public DataManager_Factory(Provider<AccountManager> accountManagerProvider,
      Provider<BaseNotificationManager> notificationManagerProvider,
      Provider<PrefManager> prefManagerProvider, Provider<UrlProvider> urlProvider,
      Provider<GetCustomPageUseCase> getCustomPageUseCaseProvider,
      Provider<ModifyCustomPageUseCase> modifyCustomPageUseCaseProvider,
      Provider<GetEventConfigUseCase> getEventConfigUseCaseProvider,
      Provider<ModifyEventConfigUseCase> modifyEventConfigUseCaseProvider,
      Provider<GetGeoMapUseCase> getGeoMapUseCaseProvider,
      Provider<ModifyGeoMapUseCase> modifyGeoMapUseCaseProvider,
      Provider<GetPersonUseCase> getPersonUseCaseProvider,
      Provider<ModifyPersonUseCase> modifyPersonUseCaseProvider,
      Provider<GetSessionsUseCase> getSessionsUseCaseProvider,
      Provider<ModifySessionsUseCase> modifySessionsUseCaseProvider,
      Provider<GetUserSessionsUseCase> getUserSessionsUseCaseProvider,
      Provider<ModifyUserSessionsUseCase> modifyUserSessionsUseCaseProvider,
      Provider<GetUserPreferencesUseCase> getUserPreferencesUseCaseProvider,
      Provider<ModifyUserPreferencesUseCase> modifyUserPreferencesUseCaseProvider,
      Provider<ModifyFiltersUseCase> modifyFiltersUseCaseProvider,
      Provider<ModifyUserUseCase> modifyUserUseCaseProvider) {
    // Stored as given; a null provider is not rejected here and fails only when get() calls it.
    this.accountManagerProvider = accountManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.urlProvider = urlProvider;
    this.getCustomPageUseCaseProvider = getCustomPageUseCaseProvider;
    this.modifyCustomPageUseCaseProvider = modifyCustomPageUseCaseProvider;
    this.getEventConfigUseCaseProvider = getEventConfigUseCaseProvider;
    this.modifyEventConfigUseCaseProvider = modifyEventConfigUseCaseProvider;
    this.getGeoMapUseCaseProvider = getGeoMapUseCaseProvider;
    this.modifyGeoMapUseCaseProvider = modifyGeoMapUseCaseProvider;
    this.getPersonUseCaseProvider = getPersonUseCaseProvider;
    this.modifyPersonUseCaseProvider = modifyPersonUseCaseProvider;
    this.getSessionsUseCaseProvider = getSessionsUseCaseProvider;
    this.modifySessionsUseCaseProvider = modifySessionsUseCaseProvider;
    this.getUserSessionsUseCaseProvider = getUserSessionsUseCaseProvider;
    this.modifyUserSessionsUseCaseProvider = modifyUserSessionsUseCaseProvider;
    this.getUserPreferencesUseCaseProvider = getUserPreferencesUseCaseProvider;
    this.modifyUserPreferencesUseCaseProvider = modifyUserPreferencesUseCaseProvider;
    this.modifyFiltersUseCaseProvider = modifyFiltersUseCaseProvider;
    this.modifyUserUseCaseProvider = modifyUserUseCaseProvider;
  }

  /**
   * Every call builds a new DataManager and asks each provider again; whether dependencies are
   * shared across calls depends solely on how each provider is scoped.
   */
  @Override
  public DataManager get() {
    // Java evaluates these arguments left to right, so providers run in constructor order; if one
    // throws, the later ones are never asked and no DataManager is built.
    return newInstance(accountManagerProvider.get(), notificationManagerProvider.get(), prefManagerProvider.get(), urlProvider.get(), getCustomPageUseCaseProvider.get(), modifyCustomPageUseCaseProvider.get(), getEventConfigUseCaseProvider.get(), modifyEventConfigUseCaseProvider.get(), getGeoMapUseCaseProvider.get(), modifyGeoMapUseCaseProvider.get(), getPersonUseCaseProvider.get(), modifyPersonUseCaseProvider.get(), getSessionsUseCaseProvider.get(), modifySessionsUseCaseProvider.get(), getUserSessionsUseCaseProvider.get(), modifyUserSessionsUseCaseProvider.get(), getUserPreferencesUseCaseProvider.get(), modifyUserPreferencesUseCaseProvider.get(), modifyFiltersUseCaseProvider.get(), modifyUserUseCaseProvider.get());
  }

  /**
   * Static entry point for wiring, equivalent to the constructor, keeping the same
   * twenty-parameter order.
   */
  public static DataManager_Factory create(Provider<AccountManager> accountManagerProvider,
      Provider<BaseNotificationManager> notificationManagerProvider,
      Provider<PrefManager> prefManagerProvider, Provider<UrlProvider> urlProvider,
      Provider<GetCustomPageUseCase> getCustomPageUseCaseProvider,
      Provider<ModifyCustomPageUseCase> modifyCustomPageUseCaseProvider,
      Provider<GetEventConfigUseCase> getEventConfigUseCaseProvider,
      Provider<ModifyEventConfigUseCase> modifyEventConfigUseCaseProvider,
      Provider<GetGeoMapUseCase> getGeoMapUseCaseProvider,
      Provider<ModifyGeoMapUseCase> modifyGeoMapUseCaseProvider,
      Provider<GetPersonUseCase> getPersonUseCaseProvider,
      Provider<ModifyPersonUseCase> modifyPersonUseCaseProvider,
      Provider<GetSessionsUseCase> getSessionsUseCaseProvider,
      Provider<ModifySessionsUseCase> modifySessionsUseCaseProvider,
      Provider<GetUserSessionsUseCase> getUserSessionsUseCaseProvider,
      Provider<ModifyUserSessionsUseCase> modifyUserSessionsUseCaseProvider,
      Provider<GetUserPreferencesUseCase> getUserPreferencesUseCaseProvider,
      Provider<ModifyUserPreferencesUseCase> modifyUserPreferencesUseCaseProvider,
      Provider<ModifyFiltersUseCase> modifyFiltersUseCaseProvider,
      Provider<ModifyUserUseCase> modifyUserUseCaseProvider) {
    return new DataManager_Factory(accountManagerProvider, notificationManagerProvider, prefManagerProvider, urlProvider, getCustomPageUseCaseProvider, modifyCustomPageUseCaseProvider, getEventConfigUseCaseProvider, modifyEventConfigUseCaseProvider, getGeoMapUseCaseProvider, modifyGeoMapUseCaseProvider, getPersonUseCaseProvider, modifyPersonUseCaseProvider, getSessionsUseCaseProvider, modifySessionsUseCaseProvider, getUserSessionsUseCaseProvider, modifyUserSessionsUseCaseProvider, getUserPreferencesUseCaseProvider, modifyUserPreferencesUseCaseProvider, modifyFiltersUseCaseProvider, modifyUserUseCaseProvider);
  }

  /**
   * Parameter order mirrors the DataManager constructor. All twenty types differ, so a misordered
   * argument fails to compile rather than silently swapping dependencies. Usable directly, without
   * providers, when the instances are already at hand.
   */
  public static DataManager newInstance(AccountManager accountManager,
      BaseNotificationManager notificationManager, PrefManager prefManager, UrlProvider urlProvider,
      GetCustomPageUseCase getCustomPageUseCase, ModifyCustomPageUseCase modifyCustomPageUseCase,
      GetEventConfigUseCase getEventConfigUseCase,
      ModifyEventConfigUseCase modifyEventConfigUseCase, GetGeoMapUseCase getGeoMapUseCase,
      ModifyGeoMapUseCase modifyGeoMapUseCase, GetPersonUseCase getPersonUseCase,
      ModifyPersonUseCase modifyPersonUseCase, GetSessionsUseCase getSessionsUseCase,
      ModifySessionsUseCase modifySessionsUseCase, GetUserSessionsUseCase getUserSessionsUseCase,
      ModifyUserSessionsUseCase modifyUserSessionsUseCase,
      GetUserPreferencesUseCase getUserPreferencesUseCase,
      ModifyUserPreferencesUseCase modifyUserPreferencesUseCase,
      ModifyFiltersUseCase modifyFiltersUseCase, ModifyUserUseCase modifyUserUseCase) {
    // Passes each argument straight through with no null checks; any null handed in reaches
    // DataManager unchanged.
    return new DataManager(accountManager, notificationManager, prefManager, urlProvider, getCustomPageUseCase, modifyCustomPageUseCase, getEventConfigUseCase, modifyEventConfigUseCase, getGeoMapUseCase, modifyGeoMapUseCase, getPersonUseCase, modifyPersonUseCase, getSessionsUseCase, modifySessionsUseCase, getUserSessionsUseCase, modifyUserSessionsUseCase, getUserPreferencesUseCase, modifyUserPreferencesUseCase, modifyFiltersUseCase, modifyUserUseCase);
  }
}
