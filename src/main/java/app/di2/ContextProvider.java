/*
 * Supplies a Context by passing the Application from its provider to AppModule.context at every
 * get(), without caching the result. AppComponentImpl builds it on top of an instance provider for
 * the application and also calls provideContext directly when it needs Resources.
 */
package app.di2;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Factory} of {@link Context} which depends on:
 *
 * <ul>
 *   <li>{@link #applicationProvider}
 * </ul>
 */
public final class ContextProvider implements Factory<Context> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public ContextProvider(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, applicationProvider.get());
  }

  public static ContextProvider create(AppModule module, Provider<Application> applicationProvider) {
    return new ContextProvider(module, applicationProvider);
  }

  public static Context provideContext(AppModule instance, Application application) {
    // A null result from AppModule.context fails here, so callers never receive a null Context.
    return Preconditions.checkNotNullFromProvides(instance.context(application));
  }
}
