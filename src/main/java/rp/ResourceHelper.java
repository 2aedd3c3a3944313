package rp;

import android.content.res.Resources;

import xr.Options;

/**
 * Pairs the app's resources with the graph's options.
 */
public final class ResourceHelper {
  public final Resources resources;

  public final Options options;

  public ResourceHelper(Resources resources, Options options) {
    this.resources = resources;
    this.options = options;
  }
}
