package cl;

import xr.Options;

/**
 * Provides the {@link Options}.
 */
public final class ProviderModule {
  public Options options() {
    return new Options();
  }
}
