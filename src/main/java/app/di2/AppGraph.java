package app.di2;

import android.app.Application;

import javax.inject.Provider;

/**
 * The application-level graph: built once from the application, it hands out builders of
 * {@link AppSubcomponent}.
 */
public interface AppGraph {
  Provider<AppSubcomponent.Builder> subcomponentBuilderProvider();

  interface Builder {
    Builder application(Application application);

    AppGraph build();
  }
}
