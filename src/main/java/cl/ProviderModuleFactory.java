package cl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import xr.Options;

/**
 * A {@link Factory} of {@link Options} from the {@link ProviderModule}; each get asks the module
 * again.
 */
public final class ProviderModuleFactory implements Factory<Options> {
  private final ProviderModule module;

  public ProviderModuleFactory(ProviderModule module) {
    this.module = module;
  }

  @Override
  public Options get() {
    return Preconditions.checkNotNullFromProvides(module.options());
  }

  public static ProviderModuleFactory create(ProviderModule module) {
    return new ProviderModuleFactory(module);
  }
}
