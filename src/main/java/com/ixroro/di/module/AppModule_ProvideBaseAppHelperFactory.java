package com.ixroro.di.module;

import com.ixroro.utils.BaseAppHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBaseAppHelperFactory implements Factory<BaseAppHelper> {
  private final AppModule module;

  public AppModule_ProvideBaseAppHelperFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BaseAppHelper get() {
    return provideBaseAppHelper(module);
  }

  public static AppModule_ProvideBaseAppHelperFactory create(AppModule module) {
    return new AppModule_ProvideBaseAppHelperFactory(module);
  }

  public static BaseAppHelper provideBaseAppHelper(AppModule instance) {
    // A null from the module fails here with a NullPointerException carrying this message, so
    // get() never hands out null.
    return Preconditions.checkNotNull(instance.provideBaseAppHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
