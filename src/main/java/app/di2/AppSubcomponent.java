package app.di2;

import androidx.lifecycle.LifecycleOwner;

import io.Presenter;

/**
 * Builds {@link Presenter}s for one lifecycle owner.
 */
public interface AppSubcomponent {
  Presenter create();

  interface Builder {
    Builder module(Presenter.Module module);

    Builder lifecycleOwner(LifecycleOwner lifecycleOwner);

    AppSubcomponent build();
  }
}
