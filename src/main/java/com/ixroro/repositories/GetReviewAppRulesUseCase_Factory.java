package com.ixroro.repositories;

import com.ixroro.persistence.PrefManager;
import com.ixroro.utils.BaseAppHelper;
import com.ixroro.utils.TimeBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetReviewAppRulesUseCase_Factory implements Factory<GetReviewAppRulesUseCase> {
  private final Provider<BaseAppHelper> appHelperProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<TimeBuilder> timeBuilderProvider;

  public GetReviewAppRulesUseCase_Factory(Provider<BaseAppHelper> appHelperProvider,
      Provider<PrefManager> prefManagerProvider, Provider<TimeBuilder> timeBuilderProvider) {
    this.appHelperProvider = appHelperProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.timeBuilderProvider = timeBuilderProvider;
  }

  @Override
  public GetReviewAppRulesUseCase get() {
    // Each call resolves all three providers again and constructs a new use case, so any sharing
    // comes only from how the providers are scoped.
    return newInstance(appHelperProvider.get(), prefManagerProvider.get(), timeBuilderProvider.get());
  }

  public static GetReviewAppRulesUseCase_Factory create(
      Provider<BaseAppHelper> appHelperProvider, Provider<PrefManager> prefManagerProvider,
      Provider<TimeBuilder> timeBuilderProvider) {
    return new GetReviewAppRulesUseCase_Factory(appHelperProvider, prefManagerProvider, timeBuilderProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the use case without providers;
   * arguments pass through unchecked.
   */
  public static GetReviewAppRulesUseCase newInstance(BaseAppHelper appHelper,
      PrefManager prefManager, TimeBuilder timeBuilder) {
    return new GetReviewAppRulesUseCase(appHelper, prefManager, timeBuilder);
  }
}
